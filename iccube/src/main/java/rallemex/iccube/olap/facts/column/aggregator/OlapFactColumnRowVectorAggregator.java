package rallemex.iccube.olap.facts.column.aggregator;

/**
 * The row numbers it is given (by a row-number aggregation), gathered into a vector in the order
 * they come.
 */
public class OlapFactColumnRowVectorAggregator extends OlapFactColumnSumVectorAggregator {
}
