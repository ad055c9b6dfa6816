package rallemex.iccube.cluster.node.facts.sparse;

import rallemex.iccube.cluster.node.context.N_CancellingContext;

/**
 * A candidate layout for a sparse list: it is told every used index, prices the layout and builds
 * it. The bitmaps are shared by every layout, so a cost counts only the arrays holding them.
 */
public abstract class N_SparseListOptimizer {
    protected final int sizeMax;

    protected N_SparseListOptimizer(int sizeMax) {
        this.sizeMax = sizeMax;
    }

    /**
     * Called once for each used index, before computeCost.
     */
    public abstract void addIndex(int index);

    public abstract long computeCost();

    protected abstract N_SparseList create();

    public N_SparseList optimize(N_CancellingContext context, N_SparseList from) {
        // The target is a new, empty list in this layout.
        N_SparseList optimized = from.copyTo(context, create());
        // A cancelled copy is partial: the original list keeps every entry.
        return context.isCancelling() ? from : optimized;
    }

    /**
     * The cost rule: the bytes taken by an array of `length` 4-byte slots (int values or compressed
     * references) with its 16-byte header.
     */
    protected static long arrayCost(long length) {
        // For example, a 1024-slot page costs 16 + 4 * 1024 = 4112 bytes.
        return 16 + 4 * length;
    }
}
