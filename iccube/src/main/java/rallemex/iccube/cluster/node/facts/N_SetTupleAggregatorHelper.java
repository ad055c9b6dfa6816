package rallemex.iccube.cluster.node.facts;

import rallemex.iccube.cluster.node.context.N_SetEvaluatorContext;
import rallemex.iccube.cluster.shared.schema.S_FactTupleDef;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;

/**
 * Lets an entity aggregator aggregate the evaluator's measure over one set tuple.
 */
public class N_SetTupleAggregatorHelper {
	private final N_SetEvaluatorContext context;
	private final GFContext gfContext;
	private final N_MeasureGroup measureGroup;
	private final S_FactTupleDef tupleDef;

	/**
	 * The tuple is fixed at construction; each aggregate call may use a different aggregation type
	 * over the same rows.
	 */
	public N_SetTupleAggregatorHelper(N_SetEvaluatorContext context, GFContext gfContext, N_MeasureGroup measureGroup, S_FactTupleDef tupleDef) {
		this.context = context;
		this.gfContext = gfContext;
		this.measureGroup = measureGroup;
		this.tupleDef = tupleDef;
	}

	/**
	 * Empty reads as zero where the measure says so, as on the evaluator's plain path.
	 */
	public OlapScalarEntity aggregate(OlapAggregationType aggregationType) {
		// Gives the empty entity, not null, when there are no page bitmaps.
		OlapScalarEntity value = measureGroup.aggregateSetTuple(gfContext, context, tupleDef, aggregationType);
		return context.getMeasureDef().toEmptyZeroIfNeeded(value);
	}
}
