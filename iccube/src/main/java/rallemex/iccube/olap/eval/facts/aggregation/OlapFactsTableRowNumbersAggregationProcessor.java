package rallemex.iccube.olap.eval.facts.aggregation;

import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * Aggregates the number of each row for a table of row numbers; its aggregator keeps each once,
 * in increasing order.
 */
public class OlapFactsTableRowNumbersAggregationProcessor extends OlapFactsRowNumberAggregationProcessor {
    public OlapFactsTableRowNumbersAggregationProcessor(OlapScalarEntityFactColumn.Aggregator aggregator) {
        // Adds no behavior over its parent; only the type differs.
        super(aggregator);
    }
}
