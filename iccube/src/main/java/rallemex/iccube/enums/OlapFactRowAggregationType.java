package rallemex.iccube.enums;

/**
 * What setting a value on a row that already holds one does.
 */
public enum OlapFactRowAggregationType {
    /**
     * The new value (or null) replaces the row's value.
     */
    REPLACE,
    /**
     * The new value is added to the row's value; a null adds nothing.
     */
    SUM,
}
