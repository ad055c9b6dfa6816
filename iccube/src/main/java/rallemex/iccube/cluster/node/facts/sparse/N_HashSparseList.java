/*
 * Keeps a sparse list of int-array bitmaps in an int-keyed hash map, suited to few occupied
 * indexes. doSet stores the bitmap. Once the map reaches 1088 entries, doSet copies everything
 * into a 1024-wide paginated list and throws N_SparseListMutatedException, so callers must
 * continue with ex.getTo(). copyTo follows such swaps in its target. restore rebuilds the map from
 * a backup stream.
 */
package rallemex.iccube.cluster.node.facts.sparse;

import rallemex.iccube.cluster.node.backup.N_RestoreContext;
import rallemex.iccube.cluster.node.context.N_CancellingContext;
import rallemex.iccube.cluster.shared.backup.S_BackupInputStream;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class N_HashSparseList extends N_SparseList {
    /**
     * Maps each index to its bitmap words. An absent key is an unset index, so the map size is the
     * count of stored bitmaps.
     */
    private final N_IntObjectHashMap<int[]> bitmaps;

    public N_HashSparseList(int sizeMax) {
        this(new N_IntObjectHashMap<int[]>(), sizeMax);
    }

    private N_HashSparseList(N_IntObjectHashMap<int[]> bitmaps, int sizeMax) {
        super(sizeMax);
        this.bitmaps = bitmaps;
    }

    /* abstract */
    @Override
    public String getOptimizeInfo() {
        return "hash/" + getSizeMax() + "/" + getSize();
    }

    @Override
    public int getSize() {
        return bitmaps.size();
    }

    @Override
    protected @Nullable int[] doGet(int index) {
        return bitmaps.get(index);
    }

    @Override
    protected void doSet(int index, int[] value) throws N_SparseListMutatedException {
        // The put comes before the threshold check, so the value that triggers the switch is
        // already in the copy.
        bitmaps.put(index, value);

        // too many entries: switch to a paginated list
        if (bitmaps.size() >= 1088) {
            N_SparseList other = new N_PaginatedSparseList(getSizeMax(), N_PaginatedSparseList.BITS_1024);
            other = copyTo(N_CancellingContext.NOOP, other);
            throw new N_SparseListMutatedException(this, other);
        }
    }

    @Override
    public N_SparseList copyTo(N_CancellingContext context, N_SparseList other) {
        // One-element holder, so the target can be replaced when a set call reports that the
        // target switched implementation mid-copy.
        N_SparseList[] result = new N_SparseList[]{other};

        for (Int2ObjectMap.Entry<int[]> entry : bitmaps.int2ObjectEntrySet()) {
            if (context.isCancelling()) {
                // Cancelling stops the copy early and returns the partly filled target.
                break;
            }

            int[] bitmap = entry.getValue();
            if (bitmap != null) {
                try {
                    result[0].set(entry.getIntKey(), bitmap);
                } catch (N_SparseListMutatedException ex) {
                    result[0] = ex.getTo();
                }
            }
        }
        return result[0];
    }

    @Override
    public void compact(N_CancellingContext context, boolean withBitmaps) {
    }

    @Override
    public N_SparseList optimize(N_CancellingContext context, String facts, String partition) {
        return this;
    }

    public static N_HashSparseList restore(N_RestoreContext context, S_BackupInputStream in) throws IOException {
        N_IntObjectHashMap<int[]> bitmaps = new N_IntObjectHashMap<>();

        // Stream layout: sizeMax, entry count, then for each entry its index and a word count,
        // followed by that many ints unless the count is -1.
        int sizeMax = in.readInt();
        int size = in.readInt();

        for (int i = 0; i < size; i++) {
            if (context.isCancelling()) {
                break;
            }

            int index = in.readInt();
            int wordCount = in.readInt();

            // A word count of -1 leaves the index unset.
            if (wordCount > -1) {
                int[] words = new int[wordCount];
                in.readInts(words);

                bitmaps.put(index, words);
            }
        }
        return new N_HashSparseList(bitmaps, sizeMax);
    }
}
