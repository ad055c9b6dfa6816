/*
 * Creates the heap-backed paginated lists of fact columns, all with the same page byte size. A
 * short list therefore holds four times as many values a page as a long list: 2^(bits - 1) against
 * 2^(bits - 3).
 */
package rallemex.iccube.olap.facts.column.memlist;

import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.list.IOlapFactIntList;
import rallemex.iccube.olap.facts.column.list.IOlapFactListFactory;
import rallemex.iccube.olap.facts.column.list.IOlapFactLongList;
import rallemex.iccube.olap.facts.column.list.IOlapFactShortList;

/**
 * Creates paginated lists in the Java heap, each page of 2^bits bytes.
 */
public class OlapFactInMemoryListFactory implements IOlapFactListFactory {
    /**
     * Log2 of a page's byte size, shared by every list created here.
     */
    private final int bits;

    public OlapFactInMemoryListFactory(int bits) {
        this.bits = bits;
    }

    @Override
    public boolean isInMemory() {
        // Always true, since every list created here lives in the Java heap and none in files.
        return true;
    }

    @Override
    public IOlapFactShortList createShortList(OlapScalarEntityFactColumn column) {
        // The column argument is not used here: a heap list depends only on the page size.
        return new OlapFactShortPaginatedList(bits);
    }

    @Override
    public IOlapFactIntList createIntList(OlapScalarEntityFactColumn column) {
        return new OlapFactIntPaginatedList(bits);
    }

    @Override
    public IOlapFactLongList createLongList(OlapScalarEntityFactColumn column) {
        return new OlapFactLongPaginatedList(bits);
    }
}
