/*
 * Reads a sparse list from a backup stream, dispatching on a leading int header. Typed headers
 * delegate to the paginated or hash restore. A non-negative header introduces an untyped layout,
 * which is rebuilt into a paginated list, compacted and optimized.
 */
package rallemex.iccube.cluster.node.facts.sparse;

import rallemex.iccube.cluster.node.backup.N_RestoreContext;
import rallemex.iccube.cluster.shared.backup.S_BackupInputStream;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public abstract class N_SparseListBackupHelper {

    private N_SparseListBackupHelper() {
    }

    /**
     * Headers -1 and -2 both give null, a header below -2 encodes a backup type, and 0 or more is
     * the sizeMax of the untyped layout.
     */
    public static @Nullable N_SparseList restore(N_RestoreContext context, S_BackupInputStream in, String facts, String partition) throws IOException {
        int info = in.readInt();

        if (info < -1) {
            return doRestore(context, in, info);
        } else if (info == -1) {
            return null;
        } else {
            // info is the size max, followed by one bitmap per index
            int sListSizeMax = info;
            N_SparseList slist = new N_PaginatedSparseList(sListSizeMax, N_PaginatedSparseList.BITS_1024);
            int index = 0;

            // Reads one word count per index up to sizeMax; -1 leaves that index unset.
            while (index < slist.getSizeMax()) {
                if (context.isCancelling()) {
                    // Unlike the typed restores, cancelling here discards the partial list and
                    // returns null.
                    return null;
                }
                int wordCount = in.readInt();

                if (wordCount > -1) {
                    int[] words = new int[wordCount];
                    in.readInts(words);

                    try {
                        slist.set(index, words);
                    } catch (N_SparseListMutatedException ex) {
                        // Keeps writing into the replacement if the list switched implementation.
                        slist = ex.getTo();
                    }
                }
                index++;
            }
            // Trims page tails and bitmap arrays before the cheapest representation is chosen.
            slist.compact(context, true);

            return slist.optimize(context, facts, partition);
        }
    }

    private static N_SparseList doRestore(N_RestoreContext context, S_BackupInputStream in, int info) throws IOException {
        if (info == -2) {
            // empty
            return null;
        } else {
            // ok there is some data
            int backupType = -info - 3;
            N_SparseListBackupType type = N_SparseListBackupType.persistentValueOf(backupType);

            switch (type) {
                case PAGINATED -> {
                    return N_PaginatedSparseList.restore(context, in);
                }
                case HASH -> {
                    return N_HashSparseList.restore(context, in);
                }
            }
            throw new RuntimeException("internal error: unexpected sparse list backup type [" + type + "]");
        }
    }
}
