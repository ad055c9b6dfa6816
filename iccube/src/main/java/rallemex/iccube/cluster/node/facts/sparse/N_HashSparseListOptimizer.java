package rallemex.iccube.cluster.node.facts.sparse;

import it.unimi.dsi.fastutil.Hash;
import it.unimi.dsi.fastutil.HashCommon;

/**
 * Prices a hash layout, whose cost depends only on the entry count passed in as size.
 */
public class N_HashSparseListOptimizer extends N_SparseListOptimizer {
    private final int size;

    public N_HashSparseListOptimizer(int sizeMax, int size) {
        super(sizeMax);
        this.size = size;
    }

    @Override
    public void addIndex(int index) {
        // The cost depends on the entry count only, known from the start.
    }

    @Override
    public long computeCost() {
        // The map keeps a key array and a value array of the table size plus one (the null key);
        // the table never shrinks below its initial size.
        int tableSize = HashCommon.arraySize(Math.max(size, Hash.DEFAULT_INITIAL_SIZE), Hash.DEFAULT_LOAD_FACTOR);
        // For example, size 100 gives arraySize(100, 0.75) = 256, so the cost is 2 * (16 + 4 *
        // 257) = 2088.
        return 2 * arrayCost(tableSize + 1);
    }

    @Override
    protected N_SparseList create() {
        return new N_HashSparseList(sizeMax);
    }
}
