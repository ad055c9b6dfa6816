/*
 * Adapts the multi-column aggregator to the per-row processor interface by handing it a range of
 * one row on each call.
 */
package rallemex.iccube.olap.eval.facts.aggregation;

import rallemex.iccube.olap.eval.facts.aggregation.multicolumn.OlapFactMultiColumnAggregator;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * Aggregates each row's values of several columns at once.
 */
public class OlapFactsMultiColumnAggregationProcessor implements OlapFactsAggregationProcessor {
    private final OlapFactMultiColumnAggregator aggregator;
    private final OlapScalarEntityFactColumn[] columns;

    public OlapFactsMultiColumnAggregationProcessor(OlapFactMultiColumnAggregator aggregator, OlapScalarEntityFactColumn[] columns) {
        this.aggregator = aggregator;
        this.columns = columns;
    }

    @Override
    public void aggregateRow(int rowId) {
        // The end is exclusive, so rowId 7 gives the range 7 to 8, which aggregates row 7 alone in
        // every column.
        aggregator.aggregateRange(columns, rowId, rowId + 1);
    }
}
