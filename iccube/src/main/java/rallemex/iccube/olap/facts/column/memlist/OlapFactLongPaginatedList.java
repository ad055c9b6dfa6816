/*
 * Stores a long fact column in heap pages of 2^(bits - 3) values and answers the aggregations over
 * it. Values are appended with add, or setAllValues fills them with the keys that a map gives
 * another column's values. setQuick overwrites a row already added. Aggregations reach
 * aggregatePoint directly, or the base class splits them per page into aggregateSingleBufferPoints
 * and doAggregateRange, and each of these skips the null marker.
 */
package rallemex.iccube.olap.facts.column.memlist;

import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.common.system.CdRamUsageEstimator;
import rallemex.iccube.cluster.node.backup.N_BackupContext;
import rallemex.iccube.cluster.node.backup.N_RestoreContext;
import rallemex.iccube.cluster.node.context.N_OlapContext;
import rallemex.iccube.cluster.node.facts.N_DistinctCountUniques;
import rallemex.iccube.cluster.shared.backup.S_BackupInputStream;
import rallemex.iccube.cluster.shared.backup.S_BackupOutputStream;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.list.IOlapFactLongList;

import java.io.IOException;
import java.nio.LongBuffer;
import java.util.Arrays;

/**
 * Paginated long list; Long.MIN_VALUE marks a null row, skipped by the aggregations. Pages are
 * allocated on the first add into them, so only the last one may be shorter (after trimToSize).
 */
public class OlapFactLongPaginatedList extends OlapFactBasePaginatedList<long[], LongBuffer> implements IOlapFactLongList {
    private long[][] buffers = new long[0][];
    private int size;

    public OlapFactLongPaginatedList(int bits) {
        super(bits);
    }

    @Override
    protected int getBufferItemCountBits(int bits) {
        // A long takes 8 = 2^3 bytes, so with bits 16 a page holds 2^13 = 8192 values.
        return bits - 3;
    }

    @Override
    public int getBufferCount() {
        return buffers.length;
    }

    @Override
    public long sizeOf() {
        // Counts this object, the page table and every page, trimmed pages at their trimmed
        // length.
        long size = CdRamUsageEstimator.shallowSizeOf(this) + CdRamUsageEstimator.shallowSizeOf(buffers);
        for (long[] buffer : buffers) {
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
    public long getQuick(int offset) {
        // Example with bits 16: row 10000 is page 1 (10000 >> 13), offset 1808 (10000 & 8191). The
        // offset must be below size.
        return buffers[offset >> bufferItemCountBits][offset & bufferItemCountMask];
    }

    @Override
    public void add(long val) {
        int page = size >> bufferItemCountBits;
        int offset = size & bufferItemCountMask;
        // The first row of a new page grows the page table by one and allocates a full page.
        if (page == buffers.length) {
            buffers = Arrays.copyOf(buffers, page + 1);
            buffers[page] = new long[bufferItemCount];
        } else if (buffers[page].length == offset) {
            buffers[page] = Arrays.copyOf(buffers[page], bufferItemCount);
        }
        buffers[page][offset] = val;
        size++;
    }

    @Override
    public void setQuick(int rowId, long val) {
        // Only for rows already added: the page must exist, and after trimToSize the offset must
        // fall inside the trimmed last page.
        buffers[rowId >> bufferItemCountBits][rowId & bufferItemCountMask] = val;
    }

    /**
     * As in OlapFactIntPaginatedList: cancelling (checked once per page) leaves the list partly
     * filled.
     */
    @Override
    public void setAllValues(N_OlapContext context, OlapScalarEntityFactColumn from, N_DistinctCountUniques map) {
        int size = from.size();
        if (size == 0) {
            // An empty source column is rejected rather than leaving an empty list.
            throw new CdShouldNotBeHereProgrammingException();
        }
        for (int row = 0; row < size; row++) {
            if ((row & bufferItemCountMask) == 0 && context.isCancelling()) {
                return;
            }
            Object value = from.getValueForDistinct(row);
            // A null source value keeps the Long.MIN_VALUE marker that the aggregations skip; any
            // other value is stored as map.indexOf(value).
            add(value == null ? Long.MIN_VALUE : map.indexOf(value));
        }
    }

    @Override
    public void trimToSize() {
        int used = size & bufferItemCountMask;
        // used is the row count in the last page, 0 when that page is full. With bits 16, size
        // 10000 keeps 1808 longs of page 1.
        if (used != 0 && buffers[buffers.length - 1].length != used) {
            buffers[buffers.length - 1] = Arrays.copyOf(buffers[buffers.length - 1], used);
        }
    }

    @Override
    public int lookup(long lookupValue, int start) {
        // Linear scan from start, with a negative start read as 0. A lookupValue of Long.MIN_VALUE
        // finds the first null row.
        for (int rowId = Math.max(start, 0); rowId < size; rowId++) {
            if (getQuick(rowId) == lookupValue) {
                return rowId;
            }
        }
        return -1;
    }

    @Override
    public final void aggregatePoint(OlapScalarEntityFactColumn.Aggregator aggregator, int rowId) {
        long value = getQuick(rowId);
        if (value != Long.MIN_VALUE) {
            aggregator.aggregate(value);
        }
    }

    @Override
    protected void aggregateSingleBufferPoints(OlapScalarEntityFactColumn.Aggregator aggregator, int buffer, int[] rowIds, int len) {
        // All the given rows share this page, so only their in-page offsets are needed.
        long[] values = buffers[buffer];
        for (int row = 0; row < len; row++) {
            long value = values[rowIds[row] & bufferItemCountMask];
            if (value != Long.MIN_VALUE) {
                aggregator.aggregate(value);
            }
        }
    }

    @Override
    protected void doAggregateRange(OlapScalarEntityFactColumn.Aggregator aggregator, int pageNumber, int startOffset, int endOffset) {
        // startOffset and endOffset are in-page offsets, endOffset exclusive, as
        // OlapFactPages.aggregateRange computes them; the last page ends at the last row's offset
        // + 1.
        long[] page = buffers[pageNumber];
        for (int offset = startOffset; offset < endOffset; offset++) {
            long value = page[offset];
            if (value != Long.MIN_VALUE) {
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
            out.writeLong(getQuick(row));
        }
    }

    @Override
    public void restore(N_RestoreContext context, S_BackupInputStream in) throws IOException {
        // Values are appended, so restoring into a non-empty list puts them after the rows already
        // there.
        int count = in.readInt();
        for (int row = 0; row < count; row++) {
            if ((row & bufferItemCountMask) == 0 && context.isCancelling()) {
                return;
            }
            add(in.readLong());
        }
    }
}
