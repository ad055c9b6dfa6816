/*
 * Bundles everything a local set aggregation needs in final fields: the statement and request
 * context references, the measure group, the tuple with the bitset of its restricting positions,
 * the measure, and three optional inputs. The constructor only stores them; nothing is validated
 * or copied, so callers share the bitset and the subcube list with this holder. Readers get each
 * value back through its getter, and __debug names the measure and the group for logs.
 */
package rallemex.iccube.cluster.master.local.facts;

import rallemex.iccube.cluster.shared.context.S_MdxRequestContextRef;
import rallemex.iccube.cluster.shared.context.S_MdxStatementRequestContextRef;
import rallemex.iccube.cluster.shared.schema.S_FactTupleDef;
import rallemex.iccube.cluster.shared.schema.S_MeasureGroupRef;
import rallemex.iccube.cluster.shared.schema.S_RequestSubCubeRef;
import rallemex.iccube.cluster.shared.schema.S_TupleDimensionalityDef;
import rallemex.iccube.cluster.shared.schema.S_VisualTotalsDef;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.index.bitmap.OlapBitSet;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The master side of a set evaluation on the local node: which measure of which measure group to
 * aggregate over which tuple, within which statement and request.
 */
public class M_LocalClusterSetTupleAggregator {
	private final S_MdxStatementRequestContextRef mdxStatementContextRef;
	private final S_MdxRequestContextRef mdxRequestContextRef;
	private final S_MeasureGroupRef measureGroupRef;
	private final S_FactTupleDef tuple;
	private final OlapBitSet tupleD;
	private final OlapMeasureMember measure;
	/**
	 * The three trailing fields may be null and their getters return them as they are, so each
	 * reader must check before use.
	 */
	@Nullable
	private final S_TupleDimensionalityDef overwrittenHierarchies;
	@Nullable
	private final S_VisualTotalsDef visualTotals;
	/**
	 * Null means no subcube list; a non-null list is kept as given, not copied.
	 */
	@Nullable
	private final List<S_RequestSubCubeRef> subCubes;

	/**
	 * @param tupleD the positions of the tuple's members that restrict the facts
	 */
	public M_LocalClusterSetTupleAggregator(S_MdxStatementRequestContextRef mdxStatementContextRef, S_MdxRequestContextRef mdxRequestContextRef, S_MeasureGroupRef measureGroupRef, S_FactTupleDef tuple, OlapBitSet tupleD, OlapMeasureMember measure, @Nullable S_TupleDimensionalityDef overwrittenHierarchies, @Nullable S_VisualTotalsDef visualTotals, @Nullable List<S_RequestSubCubeRef> subCubes) {
		this.mdxStatementContextRef = mdxStatementContextRef;
		this.mdxRequestContextRef = mdxRequestContextRef;
		this.measureGroupRef = measureGroupRef;
		this.tuple = tuple;
		this.tupleD = tupleD;
		this.measure = measure;
		this.overwrittenHierarchies = overwrittenHierarchies;
		this.visualTotals = visualTotals;
		this.subCubes = subCubes;
	}

	public String __debug() {
		// Uses the default naming context and the group reference's name; a null measure makes
		// this throw.
		return "set evaluator of " + measure.getUniqueName(OlapNameContext.DEFAULT_VALUES) + " on " + measureGroupRef.name();
	}

	public S_MdxStatementRequestContextRef getMdxStatementContextRef() {
		return mdxStatementContextRef;
	}

	public S_MdxRequestContextRef getMdxRequestContextRef() {
		return mdxRequestContextRef;
	}

	public S_MeasureGroupRef getMeasureGroupRef() {
		return measureGroupRef;
	}

	public S_FactTupleDef getTuple() {
		return tuple;
	}

	/**
	 * Returns the stored bitset itself, so a change made by one caller is seen by every other
	 * holder.
	 */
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
