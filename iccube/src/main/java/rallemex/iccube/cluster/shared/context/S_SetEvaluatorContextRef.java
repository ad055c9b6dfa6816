/*
 * Wraps a local cluster set-tuple aggregator as a cluster context reference with a sequential id.
 * createObjectInitData reads the aggregator's parent references, measure group, tuple, bitset,
 * measure, overwritten hierarchies, visual totals and sub-cubes, and packs them with this
 * reference into S_SetEvaluatorContextInitData. Values are read on each call, so they reflect the
 * aggregator at that moment.
 */
package rallemex.iccube.cluster.shared.context;

import rallemex.iccube.cluster.master.local.facts.M_LocalClusterSetTupleAggregator;
import rallemex.iccube.cluster.shared.common.S_ContextRef;
import rallemex.iccube.cluster.shared.schema.S_FactTupleDef;
import rallemex.iccube.cluster.shared.schema.S_MeasureGroupRef;
import rallemex.iccube.cluster.shared.schema.S_RequestSubCubeRef;
import rallemex.iccube.cluster.shared.schema.S_TupleDimensionalityDef;
import rallemex.iccube.cluster.shared.schema.S_VisualTotalsDef;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.index.bitmap.OlapBitSet;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class S_SetEvaluatorContextRef extends S_ContextRef {
	/**
	 * Static counter for this class only; getAndIncrement gives each reference a distinct id
	 * starting at 0, even under concurrent construction.
	 */
	private final static AtomicLong NEXT_UID = new AtomicLong( 0 );
	private final M_LocalClusterSetTupleAggregator m_setEvaluator;

	/**
	 * The aggregator's debug string labels the reference; the aggregator itself is kept for
	 * reading in createObjectInitData.
	 */
	public S_SetEvaluatorContextRef( M_LocalClusterSetTupleAggregator setEvaluator ) {
		super( setEvaluator.__debug(), NEXT_UID.getAndIncrement() );
		this.m_setEvaluator = setEvaluator;
	}


	/**
	 * Every getter call goes straight to the aggregator, so it must already know its statement and
	 * request references when this runs.
	 */
	public S_SetEvaluatorContextInitData createObjectInitData() {
		S_MdxStatementRequestContextRef mdxStatementContextRef = m_setEvaluator.getMdxStatementContextRef();
		S_MdxRequestContextRef mdxRequestContextRef = m_setEvaluator.getMdxRequestContextRef();

		S_MeasureGroupRef measureGroupRef = m_setEvaluator.getMeasureGroupRef();
		S_FactTupleDef tupleDef = m_setEvaluator.getTuple();
		OlapBitSet tupleD = m_setEvaluator.getTupleD();
		OlapMeasureMember measure = m_setEvaluator.getMeasure();
		S_TupleDimensionalityDef overwrittenHierarchies = m_setEvaluator.getOverwrittenHierarchies();
		S_VisualTotalsDef visualTotals = m_setEvaluator.getVisualTotals();
		List<S_RequestSubCubeRef> subCubes = m_setEvaluator.getSubCubes();

		return new S_SetEvaluatorContextInitData( mdxStatementContextRef, mdxRequestContextRef, this, measureGroupRef, tupleDef, tupleD, measure, overwrittenHierarchies, visualTotals, subCubes );
	}

}
