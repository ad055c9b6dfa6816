/*
 * Stores one long per row in a fact list made by the list factory, writing Long.MIN_VALUE where a
 * fact is null. Null checks, drillthrough values and getValueAsObject all test for that marker.
 * The write paths and lookup refuse a real value equal to the marker with a builder error.
 * Aggregation, persistence, sizing and cleanup go straight to the list. binarySearch walks a list
 * of row ids sorted by this column's values.
 */
package rallemex.iccube.olap.facts.column.columns;

import rallemex.common.collection.CdPaginatedIntList;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.cleaner.OlapFileCleaner;
import rallemex.iccube.cluster.node.backup.N_BackupContext;
import rallemex.iccube.cluster.node.backup.N_RestoreContext;
import rallemex.iccube.cluster.node.context.N_OlapContext;
import rallemex.iccube.cluster.node.facts.N_DistinctCountUniques;
import rallemex.iccube.cluster.shared.backup.S_BackupInputStream;
import rallemex.iccube.cluster.shared.backup.S_BackupOutputStream;
import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.scalar.OlapNumericEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.facts.column.list.IOlapFactLongList;
import rallemex.iccube.olap.facts.column.list.IOlapFactListFactory;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Column of longs where Long.MIN_VALUE stands for a null fact, as in OlapShortScalarEntityFactColumn.
 */
public class OlapLongScalarEntityFactColumn extends OlapRawTypeScalarEntityFactColumn {
    /**
     * Reserving this value means a genuine fact of Long.MIN_VALUE cannot be stored.
     */
    public final static long NULL_MARKER = Long.MIN_VALUE;

    private final IOlapFactLongList facts;

    public OlapLongScalarEntityFactColumn(IOlapFactListFactory listFactory,
                                             IOlapFactColumnId id,
                                             OlapBuilderInputType valueInputType) {
        super(listFactory, id, valueInputType);

        // Created after super returns; the factory is handed this column itself.
        facts = listFactory.createLongList(this);
    }

    @Override
    public void cleanupResources(OlapFileCleaner cleaner) {
        facts.cleanupResources(cleaner);
    }

    @Override
    public String getFriendlyTypeName() {
        return "long";
    }

    @Override
    public int size() {
        return facts.size();
    }

    @Override
    @Nullable
    public Comparable getValueAsObject(int rowId) {
        // getQuick returns the raw slot, so the marker is mapped back to null; other values come
        // back boxed as Long.
        long value = facts.getQuick(rowId);
        if (NULL_MARKER == value) {
            return null;
        }
        return value;
    }

    @Override
    public boolean isNullFact(int rowId) {
        return NULL_MARKER == facts.getQuick(rowId);
    }

    @Override
    protected void addNewNullFact() {
        facts.add(NULL_MARKER);
    }

    @Override
    protected void addNewNonNullFact(Object value) {
        // Any Number is accepted and narrowed with longValue, so a Double of 7.8 is stored as 7.
        long val = ((Number) value).longValue();
        assertNotNullMarker(val);

        facts.add(val);
    }

    @Override
    public N_DistinctCountUniques getMapForDistinctCount(Logger logger, String owner, String measureName) {
        // Keyed on the unboxed value: addAllDistincts never hands a null fact to the map.
        return new N_DistinctCountUniques.Long2Int(logger, owner, measureName);
    }

    @Override
    public void transformUniqueFacts(N_OlapContext context,
                                     N_DistinctCountUniques uniqueFacts,
                                     OlapScalarEntityFactColumn from) {
        facts.setAllValues(context, from, uniqueFacts);
    }

    @Override
    protected void setRawFact(int rowId, @Nullable Object value) {
        // A non-null value is narrowed and checked as in addNewNonNullFact. A null also calls
        // setHasNulls before the marker is written.
        if (value != null) {
            long val = ((Number) value).longValue();
            assertNotNullMarker(val);

            facts.setQuick(rowId, val);
        } else {
            setHasNulls();
            facts.setQuick(rowId, NULL_MARKER);
        }
    }

    @Override
    protected void doAggregateFact(int rowId, Object value) {
        long val = ((Number) value).longValue();
        assertNotNullMarker(val);

        // Adds to the row's current long; for example, 3 on a row holding 20 leaves 23.
        facts.setQuick(rowId, val + facts.getQuick(rowId));
    }

    @Override
    public void aggregateRange(Aggregator aggregator, int startRowId, int endRowId) {
        // Range, point and multi-point aggregation all go to the list, which holds the values.
        facts.aggregateRange(aggregator, startRowId, endRowId);
    }

    @Override
    public void aggregatePoint(Aggregator aggregator, int rowId) {
        facts.aggregatePoint(aggregator, rowId);
    }

    @Override
    public void aggregatePoints(Aggregator aggregator, final int[] rowIds, final int len) {
        facts.aggregatePoints(aggregator, rowIds, len);
    }

    @Override
    public OlapScalarEntity getValuedForDrillthrough(int rowId) {
        if (isNullFact(rowId)) {
            return OlapEmptyEntity.INSTANCE;
        }
        return new OlapNumericEntity(facts.getQuick(rowId));
    }

    @Override
    public void trimToSize() {
        facts.trimToSize();
    }

    @Override
    public long sizeOf() {
        return facts.sizeOf();
    }

    @Override
    public long sizeOfFiles() {
        return facts.sizeOfFiles();
    }

    /**
     * Guards every write path and lookup against the reserved value. The error gives the column's
     * toStringForError text and the marker.
     */
    private void assertNotNullMarker(long val) {
        if (val == NULL_MARKER) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.FACTS_ADDING_NULL_MARKER,
                    id.toStringForError(), NULL_MARKER);
        }
    }

    @Override
    public int lookup(Comparable lookupValue, int start) {
        // Only a Long key is looked up. An Integer key is not widened and returns -1, the same as
        // a missing value.
        if (lookupValue instanceof Long) {
            long value = (Long) lookupValue;
            assertNotNullMarker(value);

            return facts.lookup(value, start);
        }
        return -1;
    }

    /**
     * Same search as OlapShortScalarEntityFactColumn.binarySearch, over longs.
     */
    @Override
    public int binarySearch(CdPaginatedIntList sortList, Comparable compKey, @Nullable IOlapFactExtraComparator extraComparator) {
        // Any key that is not a Long, Integer included, returns Integer.MIN_VALUE without
        // searching.
        if (compKey instanceof Long) {
            long value = (Long) compKey;

            int low = 0;
            // sortList holds row ids ordered by this column's value. A hit returns the position in
            // sortList, not the row id.
            int high = sortList.size() - 1;

            while (low <= high) {
                // The unsigned shift keeps the midpoint correct even when low + high overflows
                // int.
                int mid = (low + high) >>> 1;
                int rowId = sortList.getInt(mid);
                long midVal = facts.getQuick(rowId);

                int comp = Long.compare(value, midVal);
                // Equal values are settled by the extra comparator when one is given, so a
                // multi-column key reaches its exact row.
                if (comp == 0 && extraComparator != null) {
                    comp = extraComparator.compareOtherColumns(rowId);
                }

                if (comp > 0)
                    low = mid + 1;
                else if (comp < 0)
                    high = mid - 1;
                else
                    return mid;
            }
            // Not found: the insertion point is encoded as in Arrays.binarySearch, so a key below
            // every entry gives low 0 and returns -1.
            return -(low + 1);
        }
        return Integer.MIN_VALUE;
    }

    @Override
    protected void doSave(N_BackupContext context, S_BackupOutputStream out) throws IOException {
        // Persistence belongs to the list: doSave and doRestore pass the streams straight to it.
        facts.save(context, out);
    }

    @Override
    protected void doRestore(N_RestoreContext context, S_BackupInputStream in) throws IOException {
        facts.restore(context, in);
    }
}
