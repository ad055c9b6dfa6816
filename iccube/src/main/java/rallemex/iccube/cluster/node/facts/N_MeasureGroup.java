package rallemex.iccube.cluster.node.facts;

import rallemex.iccube.cluster.node.context.N_MdxRequestContext;
import rallemex.iccube.cluster.node.context.N_NoDrillthroughContext;
import rallemex.iccube.cluster.node.context.N_SetEvaluatorContext;
import rallemex.iccube.cluster.shared.schema.S_FactTupleDef;
import rallemex.iccube.cluster.shared.schema.S_MeasureDef;
import rallemex.iccube.cluster.shared.schema.S_MeasureGroupRef;
import rallemex.iccube.cluster.shared.schema.S_MeasureRef;
import rallemex.iccube.cluster.shared.schema.S_RequestSubCubeDef;
import rallemex.iccube.cluster.shared.schema.S_TupleDimensionalityDef;
import rallemex.iccube.cluster.shared.schema.S_VisualTotalsDef;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.facts.aggregation.OlapFactsAggregationProcessor;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.index.bitmap.OlapBitSet;
import rallemex.iccube.olap.index.bitmap.facts.OlapFactsBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A measure group of a node: its measures and the fact pages holding their facts.
 */
public class N_MeasureGroup {
	public interface IFactAggregator {
		OlapScalarEntity asScalarEntity();
	}

	private final S_MeasureGroupRef ref;
	/**
	 * Keyed by each definition's ref, so a later definition with the same ref replaces the earlier
	 * one.
	 */
	private final Map<S_MeasureRef, S_MeasureDef> measures = new HashMap<>();
	private final List<N_FactPage> factPages;

	public N_MeasureGroup(S_MeasureGroupRef ref, List<S_MeasureDef> measures, List<N_FactPage> factPages) {
		this.ref = ref;
		for (S_MeasureDef measure : measures) {
			this.measures.put(measure.getRef(), measure);
		}
		this.factPages = factPages;
	}

	public S_MeasureGroupRef getRef() {
		return ref;
	}

	public S_MeasureDef resolveMeasure(S_MeasureRef measureRef) {
		// Null for a ref this group does not hold.
		return measures.get(measureRef);
	}

	/**
	 * One entry per fact page, seeded with the rows the request subcubes keep (null when nothing
	 * restricts them). The overwritten hierarchies and visual totals are not read on a node yet.
	 */
	public List<N_SetEvaluatorContext.FactPageBitmap> createSetSeedBitmap(N_MdxRequestContext context, S_FactTupleDef tupleDef,
			OlapBitSet tupleD, @Nullable S_TupleDimensionalityDef overwrittenHierarchies, @Nullable S_VisualTotalsDef visualTotals,
			List<S_RequestSubCubeDef> subCubes) {
		List<N_SetEvaluatorContext.FactPageBitmap> bitmaps = new ArrayList<>(factPages.size());
		for (N_FactPage factPage : factPages) {
			// Entries follow page order, so entry ii belongs to factPages.get(ii).
			bitmaps.add(new N_SetEvaluatorContext.FactPageBitmap(tupleD, createSeedBitmap(factPage, subCubes), factPage));
		}
		return bitmaps;
	}

	/**
	 * A subcube keeps the rows of one of its members in each of its hierarchies the page depends
	 * on; every subcube applies.
	 */
	@Nullable
	private static OlapFactsBitmap createSeedBitmap(N_FactPage factPage, List<S_RequestSubCubeDef> subCubes) {
		// Stays null, meaning no restriction, when there are no subcubes or none of their
		// hierarchies matter to the page.
		OlapFactsBitmap seed = null;
		for (S_RequestSubCubeDef subCube : subCubes) {
			int[] hierarchyIndexes = subCube.getHierarchyIndexes();
			for (int ii = 0; ii < hierarchyIndexes.length; ii++) {
				// Within one hierarchy of a subcube, a row is kept if it belongs to any of the
				// listed members.
				OlapFactsBitmap rows = factPage.getForRead(hierarchyIndexes[ii], subCube.getMemberIndexes(ii));
				if (rows != null) {
					// Intersected, so a row must pass every relevant hierarchy of every subcube.
					seed = seed == null ? rows : seed.and(rows);
				}
			}
		}
		return seed;
	}

	/**
	 * The measure aggregated over the rows of every page that the tuple selects; empty when no page
	 * holds the measure.
	 */
	public OlapScalarEntity aggregateSetTuple(GFContext gfContext, N_SetEvaluatorContext context, S_FactTupleDef tupleDef,
			OlapAggregationType aggregationType) {
		S_MeasureDef measureDef = context.getMeasureDef();
		OlapScalarEntityFactColumn.Aggregator aggregator = null;
		// With no page bitmaps the aggregator stays null and the result is the empty entity.
		for (int ii = 0; ii < context.getFactPageBitmapCount(); ii++) {
			N_SetEvaluatorContext.FactPageBitmap factPageBitmap = context.getFactPageBitmap(ii);
			// One aggregator for all pages, so the value is that of their rows together.
			if (aggregator == null) {
				aggregator = factPageBitmap.createAggregator(measureDef, aggregationType);
			}
			OlapFactsAggregationProcessor processor = N_NoDrillthroughContext.INSTANCE.createMultiColumnAggrProcessor(
					aggregationType, factPageBitmap.factPage, aggregator, factPageBitmap.getColumn(measureDef));
			// Each selected row of this page goes into the one aggregator shared by all pages.
			factPageBitmap.createSetBitmapVisitor(context, tupleDef).forEachRow(processor::aggregateRow);
		}
		return aggregator == null ? OlapEmptyEntity.INSTANCE : aggregator.asScalarEntity();
	}
}
