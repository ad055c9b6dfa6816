/*
 * Hands each row id straight to the aggregator without reading any column, so what gets aggregated
 * is the row numbers themselves. The table-row-numbers subclass reuses this unchanged.
 */
package rallemex.iccube.olap.eval.facts.aggregation;

import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * Aggregates the number of each row, whatever its values.
 */
public class OlapFactsRowNumberAggregationProcessor implements OlapFactsAggregationProcessor {
    private final OlapScalarEntityFactColumn.Aggregator aggregator;

    public OlapFactsRowNumberAggregationProcessor(OlapScalarEntityFactColumn.Aggregator aggregator) {
        this.aggregator = aggregator;
    }

    @Override
    public void aggregateRow(int rowId) {
        // For example, calls with rows 3 and then 5 pass 3 and then 5 to the aggregator.
        aggregator.aggregate(rowId);
    }
}
