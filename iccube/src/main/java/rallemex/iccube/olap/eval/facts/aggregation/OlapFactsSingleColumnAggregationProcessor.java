package rallemex.iccube.olap.eval.facts.aggregation;

import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * Aggregates the column's value of each row; null facts are skipped by the column.
 */
public class OlapFactsSingleColumnAggregationProcessor implements OlapFactsAggregationProcessor {
    private final OlapScalarEntityFactColumn.Aggregator aggregator;
    private final OlapScalarEntityFactColumn column;

    public OlapFactsSingleColumnAggregationProcessor(OlapScalarEntityFactColumn.Aggregator aggregator, OlapScalarEntityFactColumn column) {
        this.aggregator = aggregator;
        this.column = column;
    }

    @Override
    public void aggregateRow(int rowId) {
        // Goes through the column rather than calling the aggregator, since the column reads the
        // row's value and decides what reaches the aggregator.
        column.aggregatePoint(aggregator, rowId);
    }
}
