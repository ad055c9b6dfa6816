/*
 * Immutable holder for what a remote node needs to rebuild a set-evaluator context. It links that
 * context to its enclosing statement and request references and carries the measure group, tuple
 * definition, bitset and measure. It also carries optional overwritten hierarchies, visual totals
 * and request sub-cubes. S_SetEvaluatorContextRef.createObjectInitData fills it by reading one
 * M_LocalClusterSetTupleAggregator.
 */
package rallemex.iccube.cluster.shared.context;

import rallemex.iccube.cluster.shared.schema.S_FactTupleDef;
import rallemex.iccube.cluster.shared.schema.S_MeasureGroupRef;
import rallemex.iccube.cluster.shared.schema.S_RequestSubCubeRef;
import rallemex.iccube.cluster.shared.schema.S_TupleDimensionalityDef;
import rallemex.iccube.cluster.shared.schema.S_VisualTotalsDef;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.index.bitmap.OlapBitSet;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class S_SetEvaluatorContextInitData {
	/**
	 * Together with mdxRequestContextRef, these are the parent references; the statement and
	 * request contexts they name are described by their own init data.
	 */
	private final S_MdxStatementRequestContextRef mdxStatementContextRef;
	private final S_MdxRequestContextRef mdxRequestContextRef;
	/**
	 * The set-evaluator reference that produced this data, so the receiver can key the rebuilt
	 * context by its id.
	 */
	private final S_SetEvaluatorContextRef ref;
	private final S_MeasureGroupRef measureGroupRef;
	private final S_FactTupleDef tupleDef;
	/**
	 * Bitset taken unchanged from the evaluator's getTupleD, sent alongside the tuple definition.
	 */
	private final OlapBitSet tupleD;
	private final OlapMeasureMember measure;
	/**
	 * Nullable, like visualTotals and subCubes below; these are passed through exactly as the
	 * evaluator returned them.
	 */
	@Nullable
	private final S_TupleDimensionalityDef overwrittenHierarchies;
	@Nullable
	private final S_VisualTotalsDef visualTotals;
	/**
	 * Null and an empty list are both possible and are kept apart.
	 */
	@Nullable
	private final List<S_RequestSubCubeRef> subCubes;

	/**
	 * Stores its arguments unchecked; the list and bitset are stored as references, not copied.
	 */
	public S_SetEvaluatorContextInitData( S_MdxStatementRequestContextRef mdxStatementContextRef, S_MdxRequestContextRef mdxRequestContextRef, S_SetEvaluatorContextRef ref, S_MeasureGroupRef measureGroupRef, S_FactTupleDef tupleDef, OlapBitSet tupleD, OlapMeasureMember measure, @Nullable S_TupleDimensionalityDef overwrittenHierarchies, @Nullable S_VisualTotalsDef visualTotals, @Nullable List<S_RequestSubCubeRef> subCubes ) {
		this.mdxStatementContextRef = mdxStatementContextRef;
		this.mdxRequestContextRef = mdxRequestContextRef;
		this.ref = ref;
		this.measureGroupRef = measureGroupRef;
		this.tupleDef = tupleDef;
		this.tupleD = tupleD;
		this.measure = measure;
		this.overwrittenHierarchies = overwrittenHierarchies;
		this.visualTotals = visualTotals;
		this.subCubes = subCubes;
	}

	public S_MdxStatementRequestContextRef getMdxStatementContextRef() {
		return mdxStatementContextRef;
	}

	public S_MdxRequestContextRef getMdxRequestContextRef() {
		return mdxRequestContextRef;
	}

	public S_SetEvaluatorContextRef getRef() {
		return ref;
	}

	public S_MeasureGroupRef getMeasureGroupRef() {
		return measureGroupRef;
	}

	public S_FactTupleDef getTupleDef() {
		return tupleDef;
	}

	public OlapBitSet getTupleD() {
		return tupleD;
	}

	public OlapMeasureMember getMeasure() {
		return measure;
	}

	@Nullable
	public S_TupleDimensionalityDef getOverwrittenHierarchies() {
		return overwrittenHierarchies;
	}

	@Nullable
	public S_VisualTotalsDef getVisualTotals() {
		return visualTotals;
	}

	@Nullable
	public List<S_RequestSubCubeRef> getSubCubes() {
		return subCubes;
	}
}
