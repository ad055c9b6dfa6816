package rallemex.iccube.olap.facts.column.list;

import rallemex.common.collection.CdComparableArray;
import rallemex.common.thread.CdThreadSupport;
import rallemex.common.thread.CdThreadSupportLevel;
import rallemex.iccube.cluster.node.context.N_OlapContext;
import rallemex.iccube.cluster.node.facts.N_DistinctCountUniques;
import rallemex.iccube.olap.entity.scalar.IOlapDoubleValueIterable;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * Fact list of short values, mirroring IOlapFactIntList with a short element type.
 */
public interface IOlapFactShortList extends IOlapFactList {
    
    /**
     * Get a value from the fact list. Index safety check is disabled.
     *
     * @param offset value index
     * @return value
     */
    short getQuick(int offset);
    
    /**
     * Add a new single value to the fact list.
     *
     * @param val value
     */
    void add(short val);
    
    /**
     * Set a value in the fact list, at the position rowId. Index safety check is disabled
     *
     * @param rowId position where the value will be set
     * @param val   value
     */
    void setQuick(int rowId, short val);
    
    /**
     * Find the first index of a value in the values fact list
     *
     * @param lookupValue value to find
     * @param start       start index
     * @return index or {@code -1} if not found
     */
    int lookup(short lookupValue, int start);
    
    /**
     * Set a value in the fact list at the position rowId
     *
     * @param rowId position where the value will be set
     * @param val   value
     */
    @CdThreadSupport(CdThreadSupportLevel.THREAD_SAFE)
    void setNew(int rowId, short val);
    
    /**
     * Add a Comparable array to a fact list
     *
     * @param values Comparable array
     */
    void addVector(CdComparableArray values);
    
    /**
     * Get a view of the values of this fact list, as doubles, from index {@code from} (inclusive) to {@code to} (exclusive)
     *
     * @param from start index
     * @param to   end index
     * @return a view of the values as doubles
     */
    IOlapDoubleValueIterable getVector(int from, int to);
    
    /**
     * Get a comparable representation of the values of this fact list, from index {@code from} (inclusive) to {@code to} (exclusive)
     *
     * @param from start index
     * @param to   end index
     * @return a comparable representation of this fact list
     */
    Comparable getComparable(int from, int to);
    
    /**
     * Set all values from the fact column to this fact list, taking care of all nil values
     *
     * @param context execution context used to check for cancellation
     * @param from    fact column to take values from
     * @param map     distinct values used to index the column values
     */
    void setAllValues(N_OlapContext context, OlapScalarEntityFactColumn from, N_DistinctCountUniques map);
}
