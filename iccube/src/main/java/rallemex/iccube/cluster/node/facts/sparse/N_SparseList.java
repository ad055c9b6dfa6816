/*
 * Defines a bounded sparse list of int-array bitmaps indexed from 0 to sizeMax - 1, whose
 * implementations may replace themselves while being written.
 */
package rallemex.iccube.cluster.node.facts.sparse;

import rallemex.iccube.cluster.node.context.N_CancellingContext;

import org.jetbrains.annotations.Nullable;

public abstract class N_SparseList {
    private final int sizeMax;

    public N_SparseList(int sizeMax) {
        this.sizeMax = sizeMax;
    }

    public abstract String getOptimizeInfo();

    public int getSizeMax() {
        return sizeMax;
    }

    public abstract int getSize();

    public @Nullable int[] get(final int index) {
        assertIndexValue(index);
        return doGet(index);
    }

    protected abstract @Nullable int[] doGet(int index);

    /**
     * Throws N_SparseListMutatedException when the implementation switched to another list. The
     * exception carries the list that now holds the data, and the caller must use ex.getTo() for
     * all later access.
     */
    public void set(int index, final int[] value) throws N_SparseListMutatedException {
        assertIndexValue(index);
        doSet(index, value);
    }

    protected abstract void doSet(int index, final int[] value) throws N_SparseListMutatedException;

    private void assertIndexValue(int index) {
        // Checked before every get and set, so implementations can assume 0 <= index < sizeMax.
        if (index < 0 || index >= sizeMax) {
            throw new ArrayIndexOutOfBoundsException(index + " (sizeMax:" + sizeMax + ")");
        }
    }

    public abstract N_SparseList copyTo(N_CancellingContext context, N_SparseList other);

    public abstract void compact(N_CancellingContext context, boolean withBitmaps);

    public abstract N_SparseList optimize(N_CancellingContext context, String facts, String partition);
}
