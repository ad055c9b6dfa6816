package rallemex.iccube.cluster.node.facts;

import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;

/**
 * A measure group of a node; for now only the aggregator contract its fact pages fill.
 */
public class N_MeasureGroup {
	public interface IFactAggregator {
		OlapScalarEntity asScalarEntity();
	}
}
