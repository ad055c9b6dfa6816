package rallemex.iccube.cluster.node.facts.sparse;

/**
 * The type of a typed sparse list backup; the persistent value is what the backup holds, so it
 * must not change.
 */
public enum N_SparseListBackupType {
    /**
     * Written as -(value + 3); a new type needs a new, unused value.
     */
    PAGINATED(0),
    HASH(1);

    private final int persistentValue;

    N_SparseListBackupType(int persistentValue) {
        this.persistentValue = persistentValue;
    }

    /**
     * An unknown value throws instead of returning null.
     */
    public static N_SparseListBackupType persistentValueOf(int persistentValue) {
        for (N_SparseListBackupType type : values()) {
            if (type.persistentValue == persistentValue) {
                return type;
            }
        }
        throw new RuntimeException("internal error: unknown sparse list backup type [" + persistentValue + "]");
    }
}
