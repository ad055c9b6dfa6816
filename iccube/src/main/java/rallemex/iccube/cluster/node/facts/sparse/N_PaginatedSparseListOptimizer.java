package rallemex.iccube.cluster.node.facts.sparse;

import java.util.BitSet;

/**
 * Prices a paginated layout with pages of 2^bits entries, counting only the pages that some index
 * falls in.
 */
public class N_PaginatedSparseListOptimizer extends N_SparseListOptimizer {
    private final int bits;
    private final BitSet usedPages = new BitSet();

    public N_PaginatedSparseListOptimizer(int sizeMax, int size, int bits) {
        super(sizeMax);
        this.bits = bits;
    }

    @Override
    public void addIndex(int index) {
        // With bits 10, index 2500 falls in page 2.
        usedPages.set(index >> bits);
    }

    @Override
    public long computeCost() {
        // A new list starts with one page entry and fills its pages to their full size.
        int pageCount = Math.max(1, usedPages.length());
        // For example, with bits 10 and indexes in pages 0 and 5, the cost is (16 + 4 * 6) + 2 *
        // (16 + 4 * 1024) = 8264.
        return arrayCost(pageCount) + usedPages.cardinality() * arrayCost(1 << bits);
    }

    @Override
    protected N_SparseList create() {
        return new N_PaginatedSparseList(sizeMax, bits);
    }

    /**
     * The cost of an existing layout, whose pages may be shorter than full after compact.
     */
    public static long computeCost(int[][][] bitmapPages) {
        long cost = arrayCost(bitmapPages.length);
        for (int[][] page : bitmapPages) {
            if (page != null) {
                cost += arrayCost(page.length);
            }
        }
        return cost;
    }
}
