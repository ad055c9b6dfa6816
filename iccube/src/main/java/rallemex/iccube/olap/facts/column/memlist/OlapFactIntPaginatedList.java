/*
 * Stores int values in a list of pages, addressing a row by shifting it into a page index and
 * masking it into a slot. Single-threaded appends go through add, addBuffer and setAllValues,
 * which track the current page and its fill position. setNew writes at any row from several
 * threads, growing the page array and short pages under one lock and publishing each new array
 * through the volatile field. Integer.MIN_VALUE marks nil rows: setAllValues writes it for null
 * column values and every aggregation method skips it. save and restore write and read the fields
 * and pages in the same order.
 */
package rallemex.iccube.olap.facts.column.memlist;

import rallemex.common.collection.CdComparableArray;
import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.common.system.CdRamUsageEstimator;
import rallemex.common.thread.CdThreadSupport;
import rallemex.common.thread.CdThreadSupportLevel;
import rallemex.iccube.cluster.node.backup.N_BackupContext;
import rallemex.iccube.cluster.node.backup.N_RestoreContext;
import rallemex.iccube.cluster.node.context.N_OlapContext;
import rallemex.iccube.cluster.node.facts.N_DistinctCountUniques;
import rallemex.iccube.cluster.shared.backup.S_BackupInputStream;
import rallemex.iccube.cluster.shared.backup.S_BackupOutputStream;
import rallemex.iccube.olap.entity.scalar.IOlapDoubleValueIterable;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.list.IOlapFactIntList;

import java.io.IOException;
import java.nio.IntBuffer;

public class OlapFactIntPaginatedList extends OlapFactBasePaginatedList<int[], IntBuffer> implements IOlapFactIntList {
    /**
     * Shallow size of an instance, computed on the first sizeOf call of any instance and reused by
     * all later ones; -1 means not yet computed.
     */
    private static long SHALLOW_SIZE_OF = -1;
    
    private final Object LOCK = new Object();
    
    // volatile, as setNew reads it without LOCK while another thread may publish a new array
    private volatile int[][] buffers;
    /**
     * Index of the page the next add writes to; this append state is neither read nor updated by
     * setNew.
     */
    private int currentBuffer;
    /**
     * Next free slot in the current page; it equals the page length when that page is full.
     */
    private int currentBufferPos;
    /**
     * Number of values appended; slots past it may exist in allocated pages but lookup and copy
     * ignore them.
     */
    private int size;
    
    public OlapFactIntPaginatedList(int bits) {
        super(bits);
        buffers = new int[1][];
        buffers[0] = new int[bufferItemCount];
        currentBuffer = 0;
        currentBufferPos = 0;
    }
    
    @Override
    protected int getBufferItemCountBits(int bits) {
        // The page item bits are two less than the bits given to the constructor, so bits 16 gives
        // 14.
        return bits - 2;
    }
    
    @Override
    public int getBufferCount() {
        return buffers.length;
    }
    
    @Override
    public long sizeOf() {
        // The cached shallow size is added to the size of the page array and of each page.
        long size = SHALLOW_SIZE_OF != -1 ? SHALLOW_SIZE_OF : (SHALLOW_SIZE_OF = CdRamUsageEstimator.shallowSizeOf(this));
        size += CdRamUsageEstimator.shallowSizeOf(buffers);
        for (int ii = 0; ii < buffers.length; ii++) {
            size += CdRamUsageEstimator.sizeOf(buffers[ii]);
        }
        return size;
    }
    
    @Override
    public long sizeOfFiles() {
        return 0;
    }
    
    @Override
    public int size() {
        return size;
    }
    
    @Override
    public boolean isEmpty() {
        return size == 0;
    }
    
    @Override
    public int getQuick(int offset) {
        // High bits pick the page and low bits the slot: with 4 item bits and mask 15, offset 37
        // reads page 2, slot 5, with no check against size.
        return buffers[offset >> bufferItemCountBits][offset & bufferItemCountMask];
    }
    
    @Override
    public void add(int val) {
        // Makes sure the current page has a free slot, possibly moving to a new page, before the
        // value is written and counted.
        ensureCapacity();
        buffers[currentBuffer][currentBufferPos++] = val;
        size++;
    }
    
    @Override
    public void addVector(CdComparableArray values) {
        for (int ii = 0; ii < values.size(); ii++) {
            // Each element is unboxed as an Integer, so the array must hold only non-null Integer
            // values.
            add((Integer) values.get(ii));
        }
    }
    
    @Override
    public IOlapDoubleValueIterable getVector(int from, int to) {
        // The view reads through getQuick on every call, so it reflects later setQuick writes and
        // does not check the range against size.
        return new IOlapDoubleValueIterable() {
            @Override
            public int size() {
                return to - from;
            }
            
            @Override
            public double value(int pos) {
                return getQuick(from + pos);
            }
        };
    }
    
    @Override
    public Comparable getComparable(int from, int to) {
        // Unlike getVector, the values are copied into a boxed array when this is called.
        Integer[] values = new Integer[to - from];
        for (int ii = 0; ii < values.length; ii++) {
            values[ii] = getQuick(from + ii);
        }
        return new CdComparableArray(values);
    }
    
    @Override
    public void addBuffer(int[] buffer) {
        // A partly filled current page is continued value by value, so the rows keep their
        // computed positions; only a buffer that starts a page is kept as it is.
        if (size != 0 && currentBufferPos < bufferItemCount) {
            // With 4 items per page and pages holding 4 and 1 values, adding a 3-value buffer
            // fills slots 1 to 3 of the second page one by one.
            for (int value : buffer) {
                add(value);
            }
            return;
        }
        // An empty list drops its preallocated first page and uses the buffer in its place;
        // otherwise the buffer becomes a new last page.
        if (size == 0) {
            buffers[0] = buffer;
        } else {
            int[][] newBuffers = new int[buffers.length + 1][];
            System.arraycopy(buffers, 0, newBuffers, 0, buffers.length);
            newBuffers[buffers.length] = buffer;
            buffers = newBuffers;
        }
        currentBuffer = buffers.length - 1;
        // The kept buffer counts as full up to its own length; if it is shorter than a page, the
        // next add grows it through ensureCapacity.
        currentBufferPos = buffer.length;
        size += buffer.length;
    }
    
    @Override
    public void setAllValues(N_OlapContext context, OlapScalarEntityFactColumn from, N_DistinctCountUniques map) {
        // The local size shadows the field, which is set only after every page has been filled.
        int size = from.size();
        if (size == 0) {
            throw new CdShouldNotBeHereProgrammingException();
        }
        
        // Rounds up, so 10 rows with 4 items per page give 3 pages, filled with 4, 4 and 2 values.
        int bufferCount = (size + bufferItemCount - 1) / bufferItemCount;
        buffers = new int[bufferCount][];
        
        for (int bufferStart = 0, bufferIdx = 0; bufferStart < size; ) {
            int bufferSize = Math.min(bufferItemCount, size - bufferStart);
            int[] buffer = buffers[bufferIdx] = new int[bufferSize];
            
            for (int bufferRow = 0; bufferRow < bufferSize; bufferRow++) {
                Object value = from.getValueForDistinct(bufferStart + bufferRow);
                // Null becomes Integer.MIN_VALUE, the nil marker that the aggregation methods
                // skip; other values are stored as their index in the distinct map.
                buffer[bufferRow] = value == null ? Integer.MIN_VALUE : map.indexOf(value);
            }
            
            // Cancellation is checked once per page; returning here leaves the later page slots
            // null and leaves size and the positions unchanged.
            if (context.isCancelling()) {
                return;
            }
            
            bufferStart += bufferItemCount;
            bufferIdx++;
        }
        
        this.size = size;
        // The last page may be short, so the position is its own length, which is 2 in the 10-row
        // example.
        currentBuffer = buffers.length - 1;
        currentBufferPos = buffers[currentBuffer].length;
    }
    
    private void ensureCapacity() {
        int[] buffer = buffers[currentBuffer];
        // The current page still has room, so nothing changes.
        if (currentBufferPos < buffer.length) {
            return;
        }
        
        // A full-size page that is full gets a new empty page appended after it, which copies the
        // page array.
        if (buffer.length == bufferItemCount) {
            int[][] newBuffers = new int[buffers.length + 1][];
            System.arraycopy(buffers, 0, newBuffers, 0, buffers.length);
            newBuffers[buffers.length] = new int[bufferItemCount];
            
            buffers = newBuffers;
            currentBuffer = buffers.length - 1;
            currentBufferPos = 0;
            return;
        }
        
        // A short page, as left by trimToSize, addBuffer or setAllValues, is replaced in place by
        // a full-size copy, so the write continues in the same page: a kept 2-value buffer grows
        // to 4 slots and the next add goes to slot 2.
        int[] newBuffer = new int[bufferItemCount];
        System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
        buffers[currentBuffer] = newBuffer;
    }
    
    @Override
    public void trimToSize() {
        // An empty current page is kept as is when it is the only page; otherwise it is dropped
        // and the previous page becomes current at its full length.
        if (currentBufferPos == 0) {
            if (currentBuffer == 0) {
                return;
            }
            
            int[][] newPages = new int[buffers.length - 1][];
            System.arraycopy(buffers, 0, newPages, 0, newPages.length);
            buffers = newPages;
            
            currentBuffer = buffers.length - 1;
            currentBufferPos = buffers[currentBuffer].length;
            return;
        }
        
        // A full-size page that is full, or a page already exactly as long as its content, needs
        // no trimming.
        if (currentBufferPos >= bufferItemCount || buffers[currentBuffer].length == currentBufferPos) {
            return;
        }
        
        // Shrinks the page to its filled part, so 2 values in a 4-slot page give a 2-slot page;
        // ensureCapacity grows it back on the next add.
        int[] newPage = new int[currentBufferPos];
        System.arraycopy(buffers[currentBuffer], 0, newPage, 0, newPage.length);
        buffers[currentBuffer] = newPage;
    }
    
    @Override
    public void setQuick(int rowId, int val) {
        // Writes only into an existing page; unlike setNew, it neither grows pages nor changes
        // size.
        buffers[rowId >> bufferItemCountBits][rowId & bufferItemCountMask] = val;
    }
    
    @Override
    public final void aggregatePoint(OlapScalarEntityFactColumn.Aggregator aggregator, int rowId) {
        int value = getQuick(rowId);
        // Rows holding Integer.MIN_VALUE are nil and are not aggregated.
        if (value != Integer.MIN_VALUE) {
            aggregator.aggregate(value);
        }
    }
    
    @Override
    protected void aggregateSingleBufferPoints(OlapScalarEntityFactColumn.Aggregator aggregator, int buffer, int[] rowIds, int len) {
        int[] values = buffers[buffer];
        for (int row = 0; row < len; row++) {
            int rowId = rowIds[row];
            
            // All rowIds are taken to belong to the given page, so only their low bits are used as
            // the slot.
            int value = values[rowId & bufferItemCountMask];
            if (value != Integer.MIN_VALUE) {
                aggregator.aggregate(value);
            }
        }
    }
    
    @Override
    protected void doAggregateRange(OlapScalarEntityFactColumn.Aggregator aggregator, int pageNumber, int startOffset, int endOffset) {
        int[] page = buffers[pageNumber];
        // Offsets are slots within one page, with the end exclusive, and nil values are skipped.
        for (int offset = startOffset; offset < endOffset; offset++) {
            int value = page[offset];
            if (value != Integer.MIN_VALUE) {
                aggregator.aggregate(value);
            }
        }
    }
    
    public void copy(OlapFactDoublePaginatedList to) {
        if (isEmpty()) {
            return;
        }
        
        for (int bb = 0, row = 0; bb < buffers.length; bb++) {
            int[] buffer = buffers[bb];
            // The loop stops at size because the last page may hold unfilled slots past it; nil
            // markers are copied as they are.
            for (int ii = 0; row < size && ii < buffer.length; row++, ii++) {
                to.add(buffer[ii]);
            }
        }
    }
    
    public void copy(OlapFactFloatPaginatedList to) {
        if (isEmpty()) {
            return;
        }
        
        for (int bb = 0, row = 0; bb < buffers.length; bb++) {
            int[] buffer = buffers[bb];
            for (int ii = 0; row < size && ii < buffer.length; row++, ii++) {
                to.add(buffer[ii]);
            }
        }
    }
    
    @Override
    public int lookup(int lookupValue, int start) {
        // A negative start, or one at or past size, finds nothing.
        if (start < 0 || start >= size) {
            return -1;
        }
        
        // Splits start into page and slot: with 4 item bits, start 37 begins at page 2, slot 5.
        int startIdx = start >> bufferItemCountBits;
        int startPageIdx = start & bufferItemCountMask;
        
        for (int idx = startIdx, rowId = start; idx < buffers.length; idx++) {
            int[] page = buffers[idx];
            // rowId advances alongside the slot, so a match is returned as a row number and the
            // scan stops at size.
            for (int pageIdx = startPageIdx; rowId < size && pageIdx < page.length; rowId++, pageIdx++) {
                int value = page[pageIdx];
                if (lookupValue == value) {
                    return rowId;
                }
            }
            // Only the first page is scanned from the middle; later pages are scanned from slot 0.
            startPageIdx = 0;
        }
        return -1;
    }
    
    @Override
    @CdThreadSupport(CdThreadSupportLevel.THREAD_SAFE)
    public void setNew(int rowId, int val) {
        // Maps the row to a page and slot as getQuick does; size and the append position are left
        // unchanged.
        int bufferIdx = rowId >> bufferItemCountBits;
        int bufferPos = rowId & bufferItemCountMask;
        
        int[] buffer = ensureCapacityMT(bufferIdx);
        buffer[bufferPos] = val;
    }
    
    private int[] ensureCapacityMT(int bufferIdx) {
        // The check is made outside the lock first; the grow methods check again under LOCK, so
        // concurrent callers for the same index create pages only once.
        if (bufferIdx >= buffers.length) {
            expandBuffersMT(bufferIdx);
        }
        
        int[] buffer = buffers[bufferIdx];
        // Pages created by setNew are full size; a short page, as left by trimToSize or addBuffer,
        // is grown before the write.
        if (buffer.length == bufferItemCount) {
            return buffer;
        }
        
        return expandBufferMT(bufferIdx);
    }
    
    private int[] expandBufferMT(int bufferIdx) {
        synchronized (LOCK) {
            int[] buffer = buffers[bufferIdx];
            // Another thread may have grown this page since the unlocked check.
            if (buffer.length == bufferItemCount) {
                return buffer;
            }
            
            int[] newBuffer = new int[bufferItemCount];
            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
            // A new page array is published through the volatile field, so a thread on the fast
            // path never sees the grown page before its copied values.
            int[][] newBuffers = buffers.clone();
            newBuffers[bufferIdx] = newBuffer;
            buffers = newBuffers;
            return newBuffer;
        }
    }
    
    private int[] expandBuffersMT(int bufferIdx) {
        synchronized (LOCK) {
            if (bufferIdx >= buffers.length) {
                // Creates every missing page up to bufferIdx at full size, so a list with 2 pages
                // and index 5 gets pages 2 to 5.
                int[][] newBuffers = new int[bufferIdx + 1][];
                System.arraycopy(buffers, 0, newBuffers, 0, buffers.length);
                for (int i = buffers.length; i < newBuffers.length; i++) {
                    newBuffers[i] = new int[bufferItemCount];
                }
                buffers = newBuffers;
            }
            return buffers[bufferIdx];
        }
    }
    
    @Override
    public void save(N_BackupContext context, S_BackupOutputStream out) throws IOException {
        // The layout is current page, position, size, then the page count or -1 for no array, then
        // for each page its length or -1 followed by its ints; restore reads in the same order.
        out.writeInt(currentBuffer);
        out.writeInt(currentBufferPos);
        out.writeInt(size);
        out.writeInt(buffers == null ? -1 : buffers.length);
        if (buffers != null) {
            for (int bb = 0; bb < buffers.length; bb++) {
                // Cancelling stops the stream part way, after the header and some pages.
                if (context.isCancelling()) {
                    return;
                }
                int[] buffer = buffers[bb];
                // Each page is written at its allocated length, unfilled slots included.
                out.writeInt(buffer == null ? -1 : buffer.length);
                if (buffer != null) {
                    out.writeInts(buffer);
                }
            }
        }
    }
    
    @Override
    public void restore(N_RestoreContext context, S_BackupInputStream in) throws IOException {
        // Mirrors save field by field; a -1 count keeps the current page array and a -1 page
        // length leaves that page null.
        currentBuffer = in.readInt();
        currentBufferPos = in.readInt();
        size = in.readInt();
        
        int bufferCount = in.readInt();
        if (bufferCount > -1) {
            buffers = new int[bufferCount][];
            for (int bb = 0; bb < buffers.length; bb++) {
                if (context.isCancelling()) {
                    return;
                }
                
                int bufferLen = in.readInt();
                if (bufferLen > -1) {
                    buffers[bb] = new int[bufferLen];
                    in.readInts(buffers[bb]);
                }
            }
        }
    }
}
