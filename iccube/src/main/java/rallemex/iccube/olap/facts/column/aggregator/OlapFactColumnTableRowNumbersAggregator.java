package rallemex.iccube.olap.facts.column.aggregator;

/**
 * The row numbers it is given (by a table row-number aggregation), each once, in increasing order.
 */
public class OlapFactColumnTableRowNumbersAggregator extends OlapFactColumnSumVectorUniqueAggregator {
}
