/*
 * Compares the key parts to a row column by column. Column ii is checked against keys[ii], the
 * first non-zero sign decides, and a tie on every column returns 0.
 */
package rallemex.iccube.olap.facts.column.columns;

/**
 * Compares the remaining parts of a multi-column key, column by column, to a row.
 */
public class OlapFactColumnsExtraComparator implements IOlapFactExtraComparator {
    private final OlapScalarEntityFactColumn[] columns;
    /**
     * Parallel to columns: keys[ii] is compared by columns[ii].
     */
    private final Object[] keys;

    public OlapFactColumnsExtraComparator(OlapScalarEntityFactColumn[] columns, Object[] keys) {
        this.columns = columns;
        this.keys = keys;
    }

    @Override
    public int compareOtherColumns(int rowId) {
        for (int ii = 0; ii < columns.length; ii++) {
            int comp = columns[ii].compareToValueForCompare(keys[ii], rowId);
            if (comp != 0) {
                return comp;
            }
        }
        return 0;
    }
}
