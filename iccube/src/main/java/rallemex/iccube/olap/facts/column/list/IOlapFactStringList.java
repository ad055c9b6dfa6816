package rallemex.iccube.olap.facts.column.list;

import rallemex.common.collection.CdPaginatedIntList;
import rallemex.common.thread.CdThreadSupport;
import rallemex.common.thread.CdThreadSupportLevel;
import rallemex.iccube.olap.facts.column.columns.IOlapFactExtraComparator;

import org.jetbrains.annotations.Nullable;

/**
 * Fact list of strings; a row may hold null.
 */
public interface IOlapFactStringList extends IOlapFactList {
    /**
     * Null when the row holds no string.
     */
    @Nullable
    String getQuick(int rowId);

    /**
     * Overwrites an existing row; null stores an empty row.
     */
    void setQuick(int rowId, @Nullable String value);

    /**
     * Marked thread safe, unlike setQuick, and may be called for a row past the current end.
     */
    @CdThreadSupport(CdThreadSupportLevel.THREAD_SAFE)
    void setNew(int rowId, @Nullable String value);

    /**
     * Appends after the last row; null is accepted.
     */
    void add(@Nullable String val);

    /**
     * The first row at or after start equal to the value, else -1.
     */
    int lookup(Comparable lookupValue, int start);

    /**
     * Searches the positions of sortList (row ids in increasing value order), ties broken by the
     * extra comparator; gives the position found, else -(insertion point + 1).
     */
    int binarySearch(CdPaginatedIntList sortList, String value, @Nullable IOlapFactExtraComparator extraComparator);

    /**
     * As binarySearch, for a sortList in case-insensitive order.
     */
    int binarySearchIgnoreCase(CdPaginatedIntList sortList, String value);

    /**
     * Compares the row's string with the name, ignoring case.
     */
    boolean equalsIgnoreCase(int rowId, String name);
}
