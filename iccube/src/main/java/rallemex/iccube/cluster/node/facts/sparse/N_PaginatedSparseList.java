/*
 * Stores bitmaps in a two-level array: index >> bits selects a page and index & mask selects a
 * slot, so with bits 10 index 2050 lands on page 2, slot 2. doSet creates pages and grows the
 * outer array on demand. compact shortens each page to its last occupied slot, so readers must
 * check the slot against the page length. optimize estimates the storage cost and may replace this
 * list with a hash list or a 1024-wide paginated list. restore reads the layout back from a backup
 * stream.
 */
package rallemex.iccube.cluster.node.facts.sparse;

import rallemex.iccube.cluster.node.backup.N_RestoreContext;
import rallemex.iccube.cluster.node.context.N_CancellingContext;
import rallemex.iccube.cluster.shared.backup.S_BackupInputStream;
import rallemex.iccube.olap.index.bitmap.facts.concise.OlapConciseBitmapArrayGuts;
import rallemex.iccube.olap.loggers.OlapLoggers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class N_PaginatedSparseList extends N_SparseList {
    /**
     * Page width exponents: 5 gives 32 slots per page, 10 gives 1024.
     */
    public static final int BITS_32 = 5;
    public static final int BITS_1024 = 10;

    /**
     * Below this cost optimize keeps the list as it is and tries no alternatives.
     */
    private static final long OPTIMIZE_MIN_COST = 2048L;
    private final int bits;
    /**
     * Low bits of an index, for example 1023 for bits 10, giving the slot within a page.
     */
    private final int mask;
    /**
     * Outer array indexed by page number. A null entry is a page never written, and a page may be
     * shorter than 1 << bits after compact.
     */
    private int[][][] bitmapPages;

    public N_PaginatedSparseList(int sizeMax, int bits) {
        // Starts with one null page entry; doSet grows the outer array as higher pages are
        // written.
        this(new int[1][][], sizeMax, bits);
    }

    private N_PaginatedSparseList(int[][][] bitmapPages, int sizeMax, int bits) {
        super(sizeMax);

        this.bitmapPages = bitmapPages;
        this.bits = bits;
        this.mask = (1 << bits) - 1;
    }

    /* abstract */
    @Override
    public String getOptimizeInfo() {
        // Reports the page width exponent rather than the number of stored bitmaps.
        return "page/" + getSizeMax() + "/" + bits;
    }

    public int getBits() {
        return bits;
    }

    @Override
    public int getSize() {
        // Counts non-null slots by scanning every page, so the work grows with allocated capacity,
        // not with occupancy.
        int size = 0;

        for (int pageIdx = 0; pageIdx < bitmapPages.length; pageIdx++) {
            int[][] page = bitmapPages[pageIdx];
            if (page != null) {
                for (int slot = 0; slot < page.length; slot++) {
                    if (page[slot] != null) {
                        ++size;
                    }
                }
            }
        }

        return size;
    }

    @Override
    protected @Nullable int[] doGet(final int index) {
        int pageIndex = index >> bits;
        int pageOffset = index & mask;
        // Indexes past the allocated pages, null pages and slots beyond a compacted page all read
        // as unset.
        if (pageIndex >= bitmapPages.length) {
            return null;
        }

        int[][] page = bitmapPages[pageIndex];
        if (page == null) {
            return null;
        }

        if (pageOffset < page.length) {
            return page[pageOffset];
        }
        return null;
    }

    @Override
    protected void doSet(final int index, int[] value) {
        int pageIndex = index >> bits;
        int pageOffset = index & mask;

        if (pageIndex >= bitmapPages.length) {
            // Grows the outer array to exactly pageIndex + 1 entries, keeping the existing pages.
            ensureBitmapPages(pageIndex);
        }

        int[][] page = bitmapPages[pageIndex];
        if (page == null) {
            // new page
            page = bitmapPages[pageIndex] = new int[1 << bits][];
        }

        // A page shortened by compact may be too short for this slot. In that case it is copied
        // into a fresh full-width page.
        if (pageOffset < page.length) {
            // ok
            page[pageOffset] = value;
            return;
        }

        // resize page
        int[][] newPage = new int[1 << bits][];
        System.arraycopy(page, 0, newPage, 0, page.length);

        newPage[pageOffset] = value;
        bitmapPages[pageIndex] = newPage;
    }

    private void ensureBitmapPages(final int pageIndex) {
        if (pageIndex >= bitmapPages.length) {
            // resize to have enough pages
            int[][][] newBitmapPages = new int[pageIndex + 1][][];
            System.arraycopy(bitmapPages, 0, newBitmapPages, 0, bitmapPages.length);
            bitmapPages = newBitmapPages;
        }
    }

    @Override
    public N_SparseList copyTo(N_CancellingContext context, N_SparseList other) {
        N_SparseList result = other;
        int indexOffset = 0;

        // Cancellation is checked only between pages, so a page already started is copied in full.
        for (int pageIdx = 0; pageIdx < bitmapPages.length && !context.isCancelling(); pageIdx++) {
            int[][] page = bitmapPages[pageIdx];

            if (page != null) {
                // ok got a page
                for (int slot = 0; slot < page.length; slot++) {
                    int[] bitmap = page[slot];
                    if (bitmap != null) {
                        // ok got a bitmap
                        try {
                            // The logical index is page number times page width plus slot. If the
                            // target switches implementation, the list from the exception becomes
                            // the target for the remaining bitmaps.
                            result.set(indexOffset + slot, bitmap);
                        } catch (N_SparseListMutatedException ex) {
                            result = ex.getTo();
                        }
                    }
                }
            }
            // Advances by the full page width even for null or compacted pages, which keeps later
            // indexes correct.
            indexOffset += (1 << bits);
        }
        return result;
    }

    @Override
    public void compact(N_CancellingContext context, boolean withBitmaps) {
        for (int pageIdx = 0; pageIdx < bitmapPages.length && !context.isCancelling(); pageIdx++) {
            int[][] page = bitmapPages[pageIdx];
            if (page != null) {
                // trim unused trailing slots
                int indexMax = -1;

                // trim unused bitmaps
                for (int slot = 0; slot < page.length; slot++) {
                    int[] bitmap = page[slot];
                    if (bitmap != null) {
                        indexMax = slot;

                        if (withBitmaps) {
                            // When withBitmaps is set, each bitmap's word array is trimmed, and
                            // the slot is replaced only when trimToSize reports a change.
                            OlapConciseBitmapArrayGuts guts = new OlapConciseBitmapArrayGuts(bitmap);
                            if (guts.trimToSize()) {
                                page[slot] = guts.words();
                            }
                        }
                    }
                }
                int pageLen = (indexMax + 1);
                if (pageLen < page.length) {
                    // trim
                    int[][] newPage = new int[pageLen][];
                    System.arraycopy(page, 0, newPage, 0, pageLen);

                    bitmapPages[pageIdx] = newPage;
                }
            }
        }
    }

    @Override
    public N_SparseList optimize(N_CancellingContext context, String facts, String partition) {
        try {
            return unsafeOptimize(context, facts, partition);
        } catch (RuntimeException ex) {
            OlapLoggers.BUILDER.warn("[builder] unexpected error while optimizing ["+facts+"] ["+partition+"]", ex);
            return this;
        }
    }

    private N_SparseList unsafeOptimize(N_CancellingContext context, String facts, String partition) {
        // The paginated optimizer estimates the cost from the page layout; cheap lists skip the
        // candidate search.
        long cost = N_PaginatedSparseListOptimizer.computeCost(bitmapPages);
        if (cost < OPTIMIZE_MIN_COST) {
            return this;
        }

        int sizeMax = getSizeMax();
        int size = getSize();
        List<N_SparseListOptimizer> optimizers = new ArrayList<>();

        // init optimizers
        // - try hash sparse list
        if (size < 1088) {
            optimizers.add(new N_HashSparseListOptimizer(sizeMax, size));
        }
        // - try 1024 per sparse list
        if (bits != BITS_1024) {
            optimizers.add(new N_PaginatedSparseListOptimizer(sizeMax, size, BITS_1024));
        }

        if (!optimizers.isEmpty()) {
            // register all indexes
            N_SparseListOptimizer[] optimizerArray = optimizers.toArray(new N_SparseListOptimizer[optimizers.size()]);
            int indexOffset = 0;

            for (int pageIdx = 0; pageIdx < bitmapPages.length; pageIdx++) {
                int[][] page = bitmapPages[pageIdx];
                if (page != null) {
                    // ok got a page
                    for (int slot = 0; slot < page.length; slot++) {
                        int[] bitmap = page[slot];
                        if (bitmap != null) {
                            // ok got a bitmap
                            for (int optIdx = 0; optIdx < optimizerArray.length; optIdx++) {
                                N_SparseListOptimizer optimizer = optimizerArray[optIdx];
                                // Every candidate receives each occupied logical index, computed
                                // with the same page-offset arithmetic as copyTo.
                                optimizer.addIndex(indexOffset + slot);
                            }
                        }
                    }
                }
                indexOffset += (1 << bits);
            }
        }

        N_SparseListOptimizer bestOptimizer = null;
        // Starts from the current cost, so a candidate wins only if it is strictly cheaper; at
        // equal cost the list is kept.
        long bestOptimizerCost = cost;

        // find best optimizer
        for (N_SparseListOptimizer optimizer : optimizers) {
            long optimizerCost;
            if ((optimizerCost = optimizer.computeCost()) < bestOptimizerCost) {
                bestOptimizer = optimizer;
                bestOptimizerCost = optimizerCost;
            }
        }
        // optimize
        if (bestOptimizer != null) {
            // The chosen optimizer builds the replacement list from this one.
            N_SparseList optimized = bestOptimizer.optimize(context, this);

            if (OlapLoggers.BUILDER.isDebugEnabled()) {
                OlapLoggers.BUILDER.debug("[builder] optimized ["+facts+"] ["+partition+"] from [" + getOptimizeInfo() + "][" + cost + "] to [" + optimized.getOptimizeInfo() + "][" + bestOptimizerCost + "]");
            }
            return optimized;
        }
        return this;
    }

    public static N_PaginatedSparseList restore(N_RestoreContext context, S_BackupInputStream in) throws IOException {
        // Stream layout: sizeMax, bits and the page count. Each page then gives its length, or -1
        // for a null page, and each slot gives a word count, or -1 for none, followed by the
        // words.
        int sizeMax = in.readInt();
        int bits = in.readInt();
        int len = in.readInt();

        int[][][] bitmapPages = new int[len][][];

        // On cancellation reading stops and the remaining pages stay null, so a partial list is
        // returned.
        for (int pageIdx = 0; pageIdx < bitmapPages.length && !context.isCancelling(); pageIdx++) {
            int pageLen = in.readInt();
            if (pageLen > -1) {
                int[][] page = new int[pageLen][];
                for (int slot = 0; slot < page.length && !context.isCancelling(); slot++) {
                    int bitmapLen = in.readInt();

                    if (bitmapLen > -1) {
                        int[] bitmap = new int[bitmapLen];
                        in.readInts(bitmap);
                        page[slot] = bitmap;
                    }
                }
                bitmapPages[pageIdx] = page;
            }
        }
        return new N_PaginatedSparseList(bitmapPages, sizeMax, bits);
    }
}
