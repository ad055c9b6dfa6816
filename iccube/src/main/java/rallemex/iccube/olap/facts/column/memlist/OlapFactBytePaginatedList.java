/*
 * Stores a growing sequence of bytes in the heap, in pages of 2^bits bytes, appended one at a time
 * and read by position. add allocates a page when the write position reaches a new one. trimToSize
 * shrinks the last page to its used length, and the next add grows it back. The aggregation hooks
 * throw, and save and restore stream the bytes after a leading count.
 */
package rallemex.iccube.olap.facts.column.memlist;

import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.common.system.CdRamUsageEstimator;
import rallemex.iccube.cluster.node.backup.N_BackupContext;
import rallemex.iccube.cluster.node.backup.N_RestoreContext;
import rallemex.iccube.cluster.shared.backup.S_BackupInputStream;
import rallemex.iccube.cluster.shared.backup.S_BackupOutputStream;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.list.IOlapFactByteList;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Paginated byte list, holding the encoded strings of a string list.
 */
public class OlapFactBytePaginatedList extends OlapFactBasePaginatedList<byte[], ByteBuffer> implements IOlapFactByteList {
    /**
     * One array per page; every page but the last holds bufferItemCount bytes.
     */
    private byte[][] buffers = new byte[0][];
    private int size;

    public OlapFactBytePaginatedList(int bits) {
        super(bits);
    }

    @Override
    protected int getBufferItemCountBits(int bits) {
        // A byte takes one byte, so a page holds 2^bits items: bits 16 gives 65536 bytes a page.
        return bits;
    }

    @Override
    public int getBufferCount() {
        return buffers.length;
    }

    @Override
    public long sizeOf() {
        long size = CdRamUsageEstimator.shallowSizeOf(this) + CdRamUsageEstimator.shallowSizeOf(buffers);
        for (byte[] buffer : buffers) {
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
    public byte getQuick(int offset) {
        // Example with bits 16: offset 70000 reads page 1 (70000 >> 16), index 4464 (70000 &
        // 65535). The offset must be below size.
        return buffers[offset >> bufferItemCountBits][offset & bufferItemCountMask];
    }

    @Override
    public void add(byte val) {
        int page = size >> bufferItemCountBits;
        int offset = size & bufferItemCountMask;
        // The first item of a new page grows the page table by one and allocates a full-size page.
        if (page == buffers.length) {
            buffers = Arrays.copyOf(buffers, page + 1);
            buffers[page] = new byte[bufferItemCount];
        } else if (buffers[page].length == offset) {
            buffers[page] = Arrays.copyOf(buffers[page], bufferItemCount);
        }
        buffers[page][offset] = val;
        size++;
    }

    @Override
    public void aggregatePoint(OlapScalarEntityFactColumn.Aggregator aggregator, int rowId) {
        // Byte lists are never aggregated, so every aggregation entry point throws.
        throw new CdShouldNotBeHereProgrammingException();
    }

    @Override
    protected void aggregateSingleBufferPoints(OlapScalarEntityFactColumn.Aggregator aggregator, int buffer, int[] rowIds, int len) {
        throw new CdShouldNotBeHereProgrammingException();
    }

    @Override
    protected void doAggregateRange(OlapScalarEntityFactColumn.Aggregator aggregator, int pageNumber, int startOffset, int endOffset) {
        throw new CdShouldNotBeHereProgrammingException();
    }

    @Override
    public void trimToSize() {
        // used is the item count in the last page. A value of 0 means the last page is full or no
        // page exists, and nothing is trimmed. With bits 16, size 70000 keeps 4464 bytes of the
        // second page.
        int used = size & bufferItemCountMask;
        if (used != 0 && buffers[buffers.length - 1].length != used) {
            buffers[buffers.length - 1] = Arrays.copyOf(buffers[buffers.length - 1], used);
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
            out.writeByte(getQuick(row));
        }
    }

    @Override
    public void restore(N_RestoreContext context, S_BackupInputStream in) throws IOException {
        // Rows are appended after any already held, so only an empty list ends up matching the
        // saved one.
        int count = in.readInt();
        for (int row = 0; row < count; row++) {
            if ((row & bufferItemCountMask) == 0 && context.isCancelling()) {
                // A cancelled restore leaves the list with fewer rows than count.
                return;
            }
            add(in.readByte());
        }
    }
}
