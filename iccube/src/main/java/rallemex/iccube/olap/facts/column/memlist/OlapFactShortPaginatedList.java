/*
 * Stores a short fact column in heap pages of 2^(bits - 1) values, appended with add or addVector,
 * or filled by setAllValues with the narrowed keys that a map gives another column's values.
 * setQuick overwrites a row already added. getVector and getComparable read a range of rows as
 * doubles or as a comparable array. Aggregations reach aggregatePoint directly, or the base class
 * splits them per page into aggregateSingleBufferPoints and doAggregateRange, and each of these
 * skips the Short.MIN_VALUE marker.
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
import rallemex.iccube.olap.facts.column.list.IOlapFactShortList;

import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * Paginated short list; Short.MIN_VALUE marks a null row, skipped by the aggregations. Pages are
 * allocated on the first add into them, so only the last one may be shorter (after trimToSize).
 */
public class OlapFactShortPaginatedList extends OlapFactBasePaginatedList<short[], ShortBuffer> implements IOlapFactShortList {
    private short[][] buffers = new short[0][];
    private int size;

    public OlapFactShortPaginatedList(int bits) {
        super(bits);
    }

    @Override
    protected int getBufferItemCountBits(int bits) {
        // A short takes 2 = 2^1 bytes, so with bits 16 a page holds 2^15 = 32768 values.
        return bits - 1;
    }

    @Override
    public int getBufferCount() {
        return buffers.length;
    }

    @Override
    public long sizeOf() {
        long size = CdRamUsageEstimator.shallowSizeOf(this) + CdRamUsageEstimator.shallowSizeOf(buffers);
        for (short[] buffer : buffers) {
            size += CdRamUsageEstimator.shallowSizeOf(buffer);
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
    public short getQuick(int offset) {
        // Example with bits 16: row 40000 is page 1 (40000 >> 15), offset 7232 (40000 & 32767).
        // The offset must be below size.
        return buffers[offset >> bufferItemCountBits][offset & bufferItemCountMask];
    }

    @Override
    public void add(short val) {
        int page = size >> bufferItemCountBits;
        int offset = size & bufferItemCountMask;
        // The first row of a new page grows the page table by one and allocates a full page.
        if (page == buffers.length) {
            buffers = Arrays.copyOf(buffers, page + 1);
            buffers[page] = new short[bufferItemCount];
        } else if (buffers[page].length == offset) {
            buffers[page] = Arrays.copyOf(buffers[page], bufferItemCount);
        }
        buffers[page][offset] = val;
        size++;
    }

    @Override
    public void setQuick(int rowId, short val) {
        // Only for rows already added: the page must exist, and after trimToSize the offset must
        // fall inside the trimmed last page.
        buffers[rowId >> bufferItemCountBits][rowId & bufferItemCountMask] = val;
    }

    @Override
    @CdThreadSupport(CdThreadSupportLevel.THREAD_SAFE)
    public void setNew(int rowId, short val) {
        // As the memory-mapped lists, this list is filled by a single thread.
        throw new CdShouldNotBeHereProgrammingException();
    }

    @Override
    public void addVector(CdComparableArray values) {
        for (int ii = 0; ii < values.size(); ii++) {
            // Each element is cast to Short and unboxed, so the array must hold non-null Shorts; a
            // null element throws NullPointerException instead of storing the marker.
            add((Short) values.get(ii));
        }
    }

    @Override
    public IOlapDoubleValueIterable getVector(int from, int to) {
        // The view reads the list on each call rather than copying it, covering from (inclusive)
        // to to (exclusive). A null row comes back as Short.MIN_VALUE widened to a double, not
        // skipped.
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
        // Unlike getVector, this copies the rows into a new array of to - from values, so later
        // writes to the list do not show in the result.
        Short[] values = new Short[to - from];
        for (int ii = 0; ii < values.length; ii++) {
            values[ii] = getQuick(from + ii);
        }
        return new CdComparableArray(values);
    }

    /**
     * As in OlapFactIntPaginatedList: cancelling (checked once per page) leaves the list partly
     * filled.
     */
    @Override
    public void setAllValues(N_OlapContext context, OlapScalarEntityFactColumn from, N_DistinctCountUniques map) {
        int size = from.size();
        // An empty source column is rejected rather than leaving an empty list.
        if (size == 0) {
            throw new CdShouldNotBeHereProgrammingException();
        }
        for (int row = 0; row < size; row++) {
            if ((row & bufferItemCountMask) == 0 && context.isCancelling()) {
                return;
            }
            Object value = from.getValueForDistinct(row);
            // A null source value becomes Short.MIN_VALUE; any other value becomes
            // map.indexOf(value), narrowed to short by the cast.
            add(value == null ? Short.MIN_VALUE : (short) map.indexOf(value));
        }
    }

    @Override
    public void trimToSize() {
        int used = size & bufferItemCountMask;
        // used is the row count in the last page, 0 when that page is full. With bits 16, size
        // 40000 keeps 7232 shorts of page 1.
        if (used != 0 && buffers[buffers.length - 1].length != used) {
            buffers[buffers.length - 1] = Arrays.copyOf(buffers[buffers.length - 1], used);
        }
    }

    @Override
    public int lookup(short lookupValue, int start) {
        // Linear scan from start, with a negative start read as 0. A lookupValue of
        // Short.MIN_VALUE finds the first null row.
        for (int rowId = Math.max(start, 0); rowId < size; rowId++) {
            if (getQuick(rowId) == lookupValue) {
                return rowId;
            }
        }
        return -1;
    }

    @Override
    public final void aggregatePoint(OlapScalarEntityFactColumn.Aggregator aggregator, int rowId) {
        short value = getQuick(rowId);
        if (value != Short.MIN_VALUE) {
            aggregator.aggregate(value);
        }
    }

    @Override
    protected void aggregateSingleBufferPoints(OlapScalarEntityFactColumn.Aggregator aggregator, int buffer, int[] rowIds, int len) {
        // All the given rows share this page, so only their in-page offsets are needed.
        short[] values = buffers[buffer];
        for (int row = 0; row < len; row++) {
            short value = values[rowIds[row] & bufferItemCountMask];
            if (value != Short.MIN_VALUE) {
                aggregator.aggregate(value);
            }
        }
    }

    @Override
    protected void doAggregateRange(OlapScalarEntityFactColumn.Aggregator aggregator, int pageNumber, int startOffset, int endOffset) {
        // startOffset and endOffset are in-page offsets, endOffset exclusive, as
        // OlapFactPages.aggregateRange computes them.
        short[] page = buffers[pageNumber];
        for (int offset = startOffset; offset < endOffset; offset++) {
            short value = page[offset];
            if (value != Short.MIN_VALUE) {
                aggregator.aggregate(value);
            }
        }
    }

    /**
     * The row count, then the values; a cancelled save leaves a stream restore cannot read.
     */
    @Override
    public void save(N_BackupContext context, S_BackupOutputStream out) throws IOException {
        out.writeInt(size);
        for (int row = 0; row < size; row++) {
            // Cancellation is checked once per page, at each row whose in-page offset is 0.
            if ((row & bufferItemCountMask) == 0 && context.isCancelling()) {
                return;
            }
            out.writeShort(getQuick(row));
        }
    }

    @Override
    public void restore(N_RestoreContext context, S_BackupInputStream in) throws IOException {
        // Values are appended, so restoring into a non-empty list puts them after the rows already
        // there; a cancelled restore stops with fewer than count rows.
        int count = in.readInt();
        for (int row = 0; row < count; row++) {
            if ((row & bufferItemCountMask) == 0 && context.isCancelling()) {
                return;
            }
            add(in.readShort());
        }
    }
}
