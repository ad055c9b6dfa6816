/*
 * Holds a fact column of primitive numbers and decides how a new value lands in a row and which
 * aggregator reads the column. setValueAt either overwrites a row through setRawFact or, for a
 * sum, seeds a null row with the value and hands later values to doAggregateFact; the subclasses
 * implement both. createAggregator maps each query aggregation to an aggregator, and md5 digests
 * every row read back through getValueAsObject.
 */
package rallemex.iccube.olap.facts.column.columns;

import rallemex.iccube.builder.type.DistinctCountOptimType;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.enums.OlapFactRowAggregationType;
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

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.Nullable;

/**
 * Column of primitive numbers, each subclass encoding a null as a marker value of its own.
 */
public abstract class OlapRawTypeScalarEntityFactColumn extends OlapScalarEntityFactColumn<Object> {
    protected OlapRawTypeScalarEntityFactColumn(IOlapFactListFactory listFactory,
                                                IOlapFactColumnId id,
                                                OlapBuilderInputType factDataType) {
        super(listFactory, id, factDataType);
    }

    /**
     * Overwrites whatever the row held. It serves REPLACE and also the first value a null row gets
     * under SUM.
     */
    protected abstract void setRawFact(int rowId, @Nullable Object value);

    /**
     * Adds the value to the row's non-null value.
     */
    protected abstract void doAggregateFact(int rowId, Object value);

    @Override
    public void setValueAt(int rowId, @Nullable Object value, OlapFactRowAggregationType aggregationType) {
        // Any row aggregation type other than REPLACE and SUM leaves the row unchanged.
        switch (aggregationType) {
            case REPLACE:
                // REPLACE also writes a null, so a row can be set back to null.
                setRawFact(rowId, value);
                break;
            case SUM:
                // A null row has no value to add to: it takes the value as it is.
                if (value != null) {
                    // Example: a null row summed with 5 becomes 5, and summing 3 afterwards goes
                    // to doAggregateFact and gives 8. doAggregateFact requires a non-null row, so
                    // the first value must be written, not added.
                    if (isNullFact(rowId)) {
                        setRawFact(rowId, value);
                    } else {
                        doAggregateFact(rowId, value);
                    }
                }
                break;
        }
    }

    /**
     * The aggregations of integral values; OlapShortScalarEntityFactColumn spells out the same.
     */
    @Override
    public Aggregator createAggregator(OlapAggregationType aggregationType) {
        // Each call builds a new aggregator, so the running state of one aggregation is never
        // shared with another.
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
                // Aggregation types without a case here go to onAggregationTypeNotSupported, and
                // its result is returned as is.
                return onAggregationTypeNotSupported(aggregationType);
        }
    }

    @Override
    public boolean shouldTransformToDistinctCount(DistinctCountOptimType repetitionOptimType) {
        // Only REPETITION turns this column into a distinct count; any other value, null included,
        // gives false.
        return repetitionOptimType == DistinctCountOptimType.REPETITION;
    }

    /**
     * Covers every row's value, so a debug restore detects a changed fact.
     */
    @Override
    protected byte[] md5() {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Each row is digested as its text, with a null row as "null", followed by a zero
            // byte. The separator makes the rows 1,23 and 12,3 give different digests.
            for (int row = 0; row < size(); row++) {
                digest.update(String.valueOf(getValueAsObject(row)).getBytes(StandardCharsets.UTF_8));
                digest.update((byte) 0);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide MD5, so this branch is not expected to run; it
            // wraps the checked exception so md5 declares none.
            throw new IllegalStateException(ex);
        }
    }
}
