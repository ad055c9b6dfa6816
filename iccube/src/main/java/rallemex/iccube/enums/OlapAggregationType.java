package rallemex.iccube.enums;

/**
 * How the facts of a measure are aggregated into one cell value.
 */
public enum OlapAggregationType {
    /**
     * The order of the constants sets their ordinal values, so reordering changes any code that
     * relies on ordinal().
     */
    SUM,
    MIN,
    MAX,
    AVG_LEAVES,
    DISTINCT_COUNT,
    SUM_SQUARE,
    COUNT,
    VECTOR,
    VECTOR_SORTED,
    VECTOR_UNIQUE,
    NO_EMPTY,
    NO_EMPTY_ROWS,
    VECTOR_ROW_NUMBER,
    TABLE_ROW_NUMBER,
}
