/*
 * Provides a single shared factory that picks the fact-aggregation processor for one column or for
 * a group of columns. The private constructor leaves INSTANCE as the only object. The choice rests
 * only on the aggregation type and the aggregator and columns passed in.
 */
package rallemex.iccube.cluster.node.context;

import rallemex.iccube.cluster.node.facts.N_FactPage;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.olap.eval.facts.aggregation.OlapFactsAggregationProcessor;
import rallemex.iccube.olap.eval.facts.aggregation.OlapFactsMultiColumnAggregationProcessor;
import rallemex.iccube.olap.eval.facts.aggregation.OlapFactsRowNumberAggregationProcessor;
import rallemex.iccube.olap.eval.facts.aggregation.OlapFactsSingleColumnAggregationProcessor;
import rallemex.iccube.olap.eval.facts.aggregation.OlapFactsTableRowNumbersAggregationProcessor;
import rallemex.iccube.olap.eval.facts.aggregation.multicolumn.OlapFactMultiColumnAggregator;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

public class N_NoDrillthroughContext extends N_FactPageAggregationHelper {
	/**
	 * This is the single shared instance; the private constructor below stops other code from
	 * creating more.
	 */
	public final static N_NoDrillthroughContext INSTANCE = new N_NoDrillthroughContext();

	private N_NoDrillthroughContext() {

	}

	@Override
	public OlapFactsAggregationProcessor createMultiColumnAggrProcessor(
			OlapAggregationType aggregationType, N_FactPage partition, OlapScalarEntityFactColumn.Aggregator aggregator,
			OlapScalarEntityFactColumn column) {

		// The aggregation type alone selects the processor. The two row-number kinds get their own
		// processors, and any other type falls through to the single-column processor bound to the
		// given column.
		if (aggregationType == OlapAggregationType.VECTOR_ROW_NUMBER) {
			return new OlapFactsRowNumberAggregationProcessor(aggregator);
		}

		if (aggregationType == OlapAggregationType.TABLE_ROW_NUMBER) {
			return new OlapFactsTableRowNumbersAggregationProcessor(aggregator);
		}

		return new OlapFactsSingleColumnAggregationProcessor(aggregator, column);
	}

	@Override
	public OlapFactsAggregationProcessor createMultiColumnAggrProcessor(
			N_FactPage partition, OlapFactMultiColumnAggregator aggregator,
			OlapScalarEntityFactColumn[] columns) {
		
		// The multi-column aggregator and its columns are passed on as given, and the fact page
		// plays no part in the choice.
		return new OlapFactsMultiColumnAggregationProcessor(aggregator, columns);
	}
}
