package rallemex.iccube.olap.facts.column.list;

/**
 * Splits row aggregations per page, for the in-memory and the memory-mapped lists alike.
 */
public abstract class OlapFactPages {
    public interface PointsHook {
        void aggregate(int page, int[] rowIds, int len);
    }

    public interface RangeHook {
        void aggregate(int page, int startOffset, int endOffset);
    }

    /**
     * Hands each run of rows that share a page to the hook, rows copied to the start of an array.
     */
    public static void aggregatePoints(int bits, int[] rowIds, int len, PointsHook hook) {
        // A single array is refilled for each run, so a hook may read it only during its call.
        int[] pageRowIds = new int[len];
        int pageLen = 0;
        int page = -1;
        for (int ii = 0; ii < len; ii++) {
            // Runs are split wherever the page changes, so unsorted rowIds can hand the same page
            // more than once: with bits 2, rows [1, 2, 5, 3] give page 0 [1, 2], then page 1 [5],
            // then page 0 [3].
            int rowPage = rowIds[ii] >> bits;
            // The pageLen check stops the first row from flushing an empty run for page -1.
            if (rowPage != page && pageLen > 0) {
                hook.aggregate(page, pageRowIds, pageLen);
                pageLen = 0;
            }
            page = rowPage;
            pageRowIds[pageLen++] = rowIds[ii];
        }
        if (pageLen > 0) {
            hook.aggregate(page, pageRowIds, pageLen);
        }
    }

    public static void aggregateRange(int bits, int startRowId, int endRowId, RangeHook hook) {
        // An empty or reversed range hands nothing to the hook.
        if (startRowId >= endRowId) {
            return;
        }
        int mask = (1 << bits) - 1;
        int firstPage = startRowId >> bits;
        // Using endRowId - 1 keeps an end on a page boundary from opening an empty page. With bits
        // 2, rows 3 to 10 give page 0 [3, 4), page 1 [0, 4) and page 2 [0, 2).
        int lastPage = (endRowId - 1) >> bits;
        for (int page = firstPage; page <= lastPage; page++) {
            int startOffset = page == firstPage ? startRowId & mask : 0;
            int endOffset = page == lastPage ? ((endRowId - 1) & mask) + 1 : mask + 1;
            hook.aggregate(page, startOffset, endOffset);
        }
    }
}
