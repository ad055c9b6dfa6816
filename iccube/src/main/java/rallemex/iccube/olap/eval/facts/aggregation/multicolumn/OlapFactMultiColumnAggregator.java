/*
 * Pairs aggregator i with column i. aggregateRange pushes a row range through each pair, and
 * asScalarEntities reads each aggregator's result in that same index order.
 */
package rallemex.iccube.olap.eval.facts.aggregation.multicolumn;

import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * Aggregates several columns of the same rows at once, one aggregator per column (same index).
 */
public class OlapFactMultiColumnAggregator {
    private final OlapScalarEntityFactColumn.Aggregator[] aggregators;

    public OlapFactMultiColumnAggregator(OlapScalarEntityFactColumn.Aggregator[] aggregators) {
        this.aggregators = aggregators;
    }

    public void aggregateRange(OlapScalarEntityFactColumn[] columns, int startRowId, int endRowId) {
        // The loop runs over the aggregators, so columns needs at least that many entries, and any
        // extra ones are ignored. A range of 10 to 12 covers rows 10 and 11 of each column.
        for (int ii = 0; ii < aggregators.length; ii++) {
            columns[ii].aggregateRange(aggregators[ii], startRowId, endRowId);
        }
    }

    public OlapScalarEntity[] asScalarEntities() {
        OlapScalarEntity[] values = new OlapScalarEntity[aggregators.length];
        // Builds a new array in aggregator order. With no aggregators it is empty.
        for (int ii = 0; ii < values.length; ii++) {
            values[ii] = aggregators[ii].asScalarEntity();
        }
        return values;
    }
}
