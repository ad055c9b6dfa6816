package rallemex.iccube.olap.facts.column.columns;

import rallemex.common.collection.CdPaginatedIntList;
import rallemex.iccube.cleaner.OlapFileCleaner;

import org.jetbrains.annotations.Nullable;

/**
 * A column of facts: one value (or null) per row of a fact page.
 */
public interface IOlapFactColumn<T> {
    IOlapFactColumnId getId();

    int size();

    void addNewValue(@Nullable T value);

    @Nullable
    Comparable getValueAsObject(int rowId);

    /**
     * Its result is the key form that compareToValueForCompare takes.
     */
    Object transformValueForCompare(Comparable value);

    /**
     * The sign of value compared to the row's value.
     */
    int compareToValueForCompare(Object value, int rowId);

    /**
     * The first row at or after start holding the value, else -1.
     */
    int lookup(Comparable lookupValue, int start);

    /**
     * sortList holds row ids ordered by this column. When extraComparator is given, it settles
     * ties on the other columns.
     */
    int binarySearch(CdPaginatedIntList sortList, Comparable compKey, @Nullable IOlapFactExtraComparator extraComparator);

    void trimToSize();

    long sizeOf();

    void cleanupResources(OlapFileCleaner cleaner);
}
