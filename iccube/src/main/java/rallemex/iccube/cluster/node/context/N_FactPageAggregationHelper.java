/*
 * Abstract factory for the processors that aggregate fact pages, with two overloads: one
 * aggregates a single column with its column aggregator and an aggregation type, the other
 * combines several columns through a multi-column aggregator.
 */
package rallemex.iccube.cluster.node.context;

import rallemex.iccube.cluster.node.facts.N_FactPage;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.olap.eval.facts.aggregation.OlapFactsAggregationProcessor;
import rallemex.iccube.olap.eval.facts.aggregation.multicolumn.OlapFactMultiColumnAggregator;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * Creates the processor that aggregates the selected rows of a fact page (partition).
 */
public abstract class N_FactPageAggregationHelper {
	public abstract OlapFactsAggregationProcessor createMultiColumnAggrProcessor(
			OlapAggregationType aggregationType, N_FactPage partition, OlapScalarEntityFactColumn.Aggregator aggregator,
			OlapScalarEntityFactColumn column);

	/**
	 * The columns come as an array; how they map onto the aggregator is left to the
	 * implementation.
	 */
	public abstract OlapFactsAggregationProcessor createMultiColumnAggrProcessor(
			N_FactPage partition, OlapFactMultiColumnAggregator aggregator,
			OlapScalarEntityFactColumn[] columns);
}
