package rallemex.iccube.cluster.node.facts.sparse;

/**
 * Thrown by N_SparseList.set when the list hands over to another implementation; getTo() already
 * holds every entry, the one being set included.
 */
public class N_SparseListMutatedException extends Exception {
    /**
     * The list to carry on with; the backup restore replaces its own reference by it.
     */
    private final N_SparseList to;

    public N_SparseListMutatedException(N_SparseList from, N_SparseList to) {
        // The message reads both lists' optimize info when the exception is created.
        super("sparse list mutated from [" + from.getOptimizeInfo() + "] to [" + to.getOptimizeInfo() + "]");
        this.to = to;
    }

    public N_SparseList getTo() {
        return to;
    }
}
