package rallemex.iccube.olap.eval.facts.aggregation;

/**
 * Aggregates the rows of a fact page it is handed, one at a time.
 */
public interface OlapFactsAggregationProcessor {
    /**
     * rowId is a row of the page currently handed to the processor.
     */
    void aggregateRow(int rowId);
}
