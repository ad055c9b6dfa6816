package rallemex.iccube.olap.facts.column.list;

import rallemex.iccube.cluster.node.context.N_OlapContext;
import rallemex.iccube.cluster.node.facts.N_DistinctCountUniques;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * Fact list of long values, the members of IOlapFactShortList that a long column uses.
 */
public interface IOlapFactLongList extends IOlapFactList {
    /**
     * Reads the value at a row; a row at or past size() is not a valid input.
     */
    long getQuick(int offset);

    void add(long val);

    /**
     * Overwrites an existing row and never grows the list.
     */
    void setQuick(int rowId, long val);

    /**
     * The first row at or after start equal to the value, else -1.
     */
    int lookup(long lookupValue, int start);

    /**
     * Sets the surrogate key of each value of the column, Long.MIN_VALUE for a null.
     */
    void setAllValues(N_OlapContext context, OlapScalarEntityFactColumn from, N_DistinctCountUniques map);
}
