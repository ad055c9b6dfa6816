/*
 * Fact column that stores each row as a short in a list made by the list factory, reserving
 * Short.MIN_VALUE to mark null rows, so that value can never be stored as a real fact. Values are
 * narrowed with Number.shortValue when they are added, set or aggregated, and any that land on the
 * marker are rejected. Aggregation, point lookup, distinct-count filling and backup are delegated
 * to the list. binarySearch walks a list of row ids sorted by this column and compares raw shorts.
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
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.scalar.OlapNumericEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.facts.column.aggregator.OlapFactColumnAvgLeavesAggregator;
import rallemex.iccube.olap.facts.column.aggregator.OlapFactColumnCountExAggregator;
import rallemex.iccube.olap.facts.column.aggregator.OlapFactColumnDistinctCountIntAggregator;
import rallemex.iccube.olap.facts.column.aggregator.OlapFactColumnMaxLongAggregator;
import rallemex.iccube.olap.facts.column.aggregator.OlapFactColumnMinLongAggregator;
import rallemex.iccube.olap.facts.column.aggregator.OlapFactColumnSumLongAggregator;
import rallemex.iccube.olap.facts.column.aggregator.OlapFactColumnSumSquareLongAggregator;
import rallemex.iccube.olap.facts.column.aggregator.OlapFactColumnSumVectorAggregator;
import rallemex.iccube.olap.facts.column.aggregator.OlapFactColumnSumVectorSortedAggregator;
import rallemex.iccube.olap.facts.column.aggregator.OlapFactColumnSumVectorUniqueAggregator;
import rallemex.iccube.olap.facts.column.list.IOlapFactListFactory;
import rallemex.iccube.olap.facts.column.list.IOlapFactShortList;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class OlapShortScalarEntityFactColumn extends OlapRawTypeScalarEntityFactColumn {
    /**
     * Reserved value; assertNotNullMarker throws whenever code tries to store it as a real value,
     * so null detection stays unambiguous.
     */
    public final static short NULL_MARKER = Short.MIN_VALUE;

    private final IOlapFactShortList facts;

    public OlapShortScalarEntityFactColumn(IOlapFactListFactory listFactory,
                                           IOlapFactColumnId id,
                                           OlapBuilderInputType valueInputType) {
        super(listFactory, id, valueInputType);

        // The list is created with this column passed to the factory.
        facts = listFactory.createShortList(this);
    }

    @Override
    public void cleanupResources(OlapFileCleaner cleaner) {
        facts.cleanupResources(cleaner);
    }

    @Override
    public String getFriendlyTypeName() {
        return "short";
    }

    @Override
    public int size() {
        return facts.size();
    }

    @Override
    @Nullable
    public Comparable getValueAsObject(int rowId) {
        // Turns the marker back into null; any other value is returned boxed as a Short.
        short value = facts.getQuick(rowId);
        if (NULL_MARKER == value) {
            return null;
        }
        return value;
    }

    /**
     * Returns the raw short widened to int, including NULL_MARKER for null rows, so callers must
     * check isNullFact first.
     */
    @Override
    public int getQuickInteger(int rowId) {
        return facts.getQuick(rowId);
    }

    @Override
    public boolean isNullFact(int rowId) {
        return NULL_MARKER == facts.getQuick(rowId);
    }

    public short getRawFact(int rowId) {
        return facts.getQuick(rowId);
    }

    @Override
    protected void addNewNullFact() {
        facts.add(NULL_MARKER);
    }

    @Override
    protected void addNewNonNullFact(Object value) {
        Number fact = (Number) value;

        // shortValue narrows silently: an Integer 40000 becomes -25536. Only a result exactly
        // equal to the marker is rejected, for example 32768, which narrows to -32768.
        short val = fact.shortValue();
        assertNotNullMarker(val);

        facts.add(val);
    }

    @Override
    public void transformUniqueFacts(N_OlapContext context,
                                     N_DistinctCountUniques uniqueFacts,
                                     OlapScalarEntityFactColumn from) {
        // The list fills this column by mapping each row of the source column through the
        // unique-facts map.
        facts.setAllValues(context, from, uniqueFacts);
    }

    @Override
    protected void setRawFact(int rowId, @Nullable Object value) {
        if (value != null) {
            Number fact = (Number) value;

            short val = fact.shortValue();
            assertNotNullMarker(val);

            facts.setQuick(rowId, val);
        } else {
            // Needed because this write path bypasses addNewValue, which is where hasNulls is
            // otherwise set.
            setHasNulls();
            facts.setQuick(rowId, NULL_MARKER);
        }
    }

    @Override
    protected void doAggregateFact(int rowId, Object value) {
        Number fact = (Number) value;

        short val = fact.shortValue();
        assertNotNullMarker(val);

        // Adds the value in place, and the cast back to short wraps on overflow: 30000 + 10000 =
        // 40000 is stored as -25536.
        facts.setQuick(rowId, (short) (val + facts.getQuick(rowId)));
    }

    @Override
    public OlapScalarEntityFactColumn.Aggregator createAggregator(OlapAggregationType aggregationType) {
        // Shorts widen to long, so the long-based aggregators serve SUM, MIN, MAX and SUM_SQUARE.
        // DISTINCT_COUNT uses the int aggregator, and any unlisted type throws through
        // onAggregationTypeNotSupported.
        switch (aggregationType) {
            case SUM:
                return new OlapFactColumnSumLongAggregator();
            case MIN:
                return new OlapFactColumnMinLongAggregator();
            case MAX:
                return new OlapFactColumnMaxLongAggregator();
            case AVG_LEAVES:
                return new OlapFactColumnAvgLeavesAggregator();
            case DISTINCT_COUNT:
                return new OlapFactColumnDistinctCountIntAggregator();
            case SUM_SQUARE:
                return new OlapFactColumnSumSquareLongAggregator();
            case VECTOR:
                return new OlapFactColumnSumVectorAggregator();
            case VECTOR_SORTED:
                return new OlapFactColumnSumVectorSortedAggregator();
            case VECTOR_UNIQUE:
                return new OlapFactColumnSumVectorUniqueAggregator();
            case COUNT:
                return new OlapFactColumnCountExAggregator();
            default:
                return onAggregationTypeNotSupported(aggregationType);
        }
    }

    @Override
    public void aggregateRange(Aggregator aggregator, int startRowId, int endRowId) {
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
        // Null rows appear as the empty entity in drillthrough rather than as a number.
        if (isNullFact(rowId)) {
            return OlapEmptyEntity.INSTANCE;
        }

        return new OlapNumericEntity(getRawFact(rowId));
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

    private void assertNotNullMarker(short val) {
        if (val == NULL_MARKER) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.FACTS_ADDING_NULL_MARKER,
                    id.toStringForError(), NULL_MARKER);
        }
    }

    /**
     * Only Short keys are searched, so an Integer 5 returns -1 even when a row holds 5. A key
     * equal to the marker throws. The search begins at the start position given.
     */
    @Override
    public int lookup(Comparable lookupValue, int start) {
        if (lookupValue instanceof Short) {
            short value = (Short) lookupValue;
            assertNotNullMarker(value);

            return facts.lookup(value, start);
        }
        return -1;
    }

    @Override
    public int binarySearch(CdPaginatedIntList sortList, Comparable compKey, @Nullable IOlapFactExtraComparator extraComparator) {
        // sortList holds row ids ordered by this column, with ties broken by extraComparator when
        // one is given. A found key returns its position in sortList, not a row id. A missing key
        // returns -(insertion point + 1), for example -1 when the key sorts before every entry. A
        // non-Short key returns Integer.MIN_VALUE.
        if (compKey instanceof Short) {
            short value = (Short) compKey;

            int low = 0;
            int high = sortList.size() - 1;

            while (low <= high) {
                // The unsigned shift keeps the midpoint correct even if low + high overflows int.
                int mid = (low + high) >>> 1;
                int rowId = sortList.getInt(mid);
                short midVal = getRawFact(rowId);

                long comp = (value < midVal) ? -1 : ((value == midVal) ? 0 : 1);
                // Equal values in this column are ordered by the other columns, so a multi-column
                // key resolves to a single position.
                if (comp == 0 && extraComparator != null) {
                    comp = extraComparator.compareOtherColumns(rowId);
                }

                if (comp > 0)
                    low = mid + 1;
                else if (comp < 0)
                    high = mid - 1;
                else
                    return mid; // key found
            }

            // With size 3 and a key larger than every value, low ends at 3, so the result is -4.
            return -(low + 1);  // key not found.
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The payload is only the list; the base class has already written the header.
     */
    @Override
    protected void doSave(N_BackupContext context, S_BackupOutputStream out) throws IOException {
        facts.save(context, out);
    }

    @Override
    protected void doRestore(N_RestoreContext context, S_BackupInputStream in) throws IOException {
        facts.restore(context, in);
    }
}
