package rallemex.iccube.olap.facts.column.columns;

/**
 * Breaks a tie of a binary search on one column by comparing the key against the row's other
 * columns.
 */
public interface IOlapFactExtraComparator {
    /**
     * The sign of the key compared to the row, on the columns other than the searched one.
     */
    int compareOtherColumns(int rowId);
}
