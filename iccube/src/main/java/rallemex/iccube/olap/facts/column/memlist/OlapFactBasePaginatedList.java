package rallemex.iccube.olap.facts.column.memlist;

import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.list.OlapFactPages;

import java.nio.Buffer;

/**
 * Paginated list whose pages are arrays of T (matching the NIO buffer type B) of
 * bufferItemCount values; row r is at offset r & bufferItemCountMask of page r >> bufferItemCountBits.
 * Aggregations are split here per page and handed to the subclass page hooks.
 */
public abstract class OlapFactBasePaginatedList<T, B extends Buffer> extends OlapFactPaginatedList {
    protected final int bufferItemCountBits;
    protected final int bufferItemCount;
    protected final int bufferItemCountMask;

    /**
     * @param bits log2 of the byte size of a page
     */
    protected OlapFactBasePaginatedList(int bits) {
        // This is called from the constructor before subclass fields are set, so an override may
        // depend only on bits. With bits 16 and byte pages: 65536 rows per page, mask 0xFFFF.
        bufferItemCountBits = getBufferItemCountBits(bits);
        // The row count per page is a power of two, so a row splits into a page number by shift
        // and an offset by mask.
        bufferItemCount = 1 << bufferItemCountBits;
        bufferItemCountMask = bufferItemCount - 1;
    }

    protected abstract int getBufferItemCountBits(int bits);

    @Override
    public int getBufferItemCount() {
        return bufferItemCount;
    }

    @Override
    public void aggregatePoints(OlapScalarEntityFactColumn.Aggregator aggregator, int[] rowIds, int len) {
        // The per-page hook receives rows grouped per run of the same page. Only the first len
        // entries of its array are valid.
        OlapFactPages.aggregatePoints(bufferItemCountBits, rowIds, len,
                (page, pageRowIds, pageLen) -> aggregateSingleBufferPoints(aggregator, page, pageRowIds, pageLen));
    }

    @Override
    public void aggregateRange(OlapScalarEntityFactColumn.Aggregator aggregator, int startRowId, int endRowId) {
        OlapFactPages.aggregateRange(bufferItemCountBits, startRowId, endRowId,
                (page, startOffset, endOffset) -> doAggregateRange(aggregator, page, startOffset, endOffset));
    }

    /**
     * Aggregates the first len rows of rowIds, all in the given page.
     */
    protected abstract void aggregateSingleBufferPoints(OlapScalarEntityFactColumn.Aggregator aggregator, int buffer, int[] rowIds, int len);

    /**
     * Aggregates the offsets from startOffset (inclusive) to endOffset (exclusive) of a page.
     */
    protected abstract void doAggregateRange(OlapScalarEntityFactColumn.Aggregator aggregator, int pageNumber, int startOffset, int endOffset);
}
