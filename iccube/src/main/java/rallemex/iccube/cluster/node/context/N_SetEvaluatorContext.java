/*
 * Evaluates one measure over sets of tuples within an MDX request. The constructor resolves the
 * measure group, the measure definition and the aggregation type from the init data and the
 * request's schema, and links itself into the shared ref. It then asks the measure group for one
 * seed bitmap entry per fact-page slot. evalSetTuple either lets the measure group aggregate
 * directly or hands a helper to the aggregator kept for this measure. FactPageBitmap narrows a
 * page's rows by ANDing its seed bitmap with the per-member bitmaps of a tuple.
 */
package rallemex.iccube.cluster.node.context;

import rallemex.iccube.cluster.node.facts.N_FactPage;
import rallemex.iccube.cluster.node.facts.N_MeasureGroup;
import rallemex.iccube.cluster.node.facts.N_SetTupleAggregatorHelper;
import rallemex.iccube.cluster.node.schema.N_Schema;
import rallemex.iccube.cluster.shared.context.S_SetEvaluatorContextInitData;
import rallemex.iccube.cluster.shared.context.S_SetEvaluatorContextRef;
import rallemex.iccube.cluster.shared.schema.S_FactTupleDef;
import rallemex.iccube.cluster.shared.schema.S_MeasureDef;
import rallemex.iccube.cluster.shared.schema.S_MeasureGroupRef;
import rallemex.iccube.cluster.shared.schema.S_MeasureRef;
import rallemex.iccube.cluster.shared.schema.S_RequestSubCubeDef;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.facts.aggregation.OlapFactsEntityAggregators;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.index.bitmap.OlapBitSet;
import rallemex.iccube.olap.index.bitmap.facts.IFactsBitmapAndTor;
import rallemex.iccube.olap.index.bitmap.facts.OlapFactsBitmap;
import rallemex.iccube.olap.index.bitmap.facts.OlapFactsBitmapAggregation;
import rallemex.iccube.olap.index.bitmap.facts.OlapFactsBitmapFactory;
import rallemex.iccube.olap.index.bitmap.facts.OlapFactsBitmapVisitor;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class N_SetEvaluatorContext {
	/**
	 * Binds a fact page to its optional seed bitmap and to tupleD, whose set bits mark which tuple
	 * hierarchy positions (iHierarchyIndex) filter rows on this page.
	 */
	public static final class FactPageBitmap {
		@Nullable
		public final OlapFactsBitmap bitmap;
		public final N_FactPage factPage;
		private final OlapBitSet tupleD;

		public FactPageBitmap(OlapBitSet tupleD, @Nullable OlapFactsBitmap bitmap, N_FactPage factPage) {
			this.tupleD = tupleD;
			this.bitmap = bitmap;
			this.factPage = factPage;
		}

		/**
		 * Builds an AND of the seed bitmap and, for each flagged hierarchy, the member's facts
		 * bitmap. Standard hierarchies read the bitmap stored on the page, and category
		 * hierarchies get theirs from the request context. A null bitmap from either source is
		 * skipped and adds no restriction, and any other hierarchy type is ignored.
		 */
		public IFactsBitmapAndTor createSetBitmap(final N_SetEvaluatorContext context, S_FactTupleDef tupleDef) {
			IFactsBitmapAndTor andTor = OlapFactsBitmapAggregation.facts_createBitmapAndTor(factPage.getNumberOfRows());
			if (bitmap != null) {
				andTor.add(bitmap);
			}

			tupleDef.forEach((type, iHierarchyIndex, hierarchyIndex, memberIndex, info) -> {
				// A hierarchy not flagged in tupleD adds no bitmap, so it leaves the page's rows
				// unrestricted.
				if (!tupleD.get(iHierarchyIndex)) {
					return;
				}

				// collect related facts bitmaps
				if (type.isStandard()) {
					OlapFactsBitmap forRead = factPage.getForRead(hierarchyIndex, memberIndex);
					if (forRead != null) {
						andTor.add(forRead);
					}
				} else if (type.isCategory()) {
					N_MdxRequestContext requestContext = context.getMdxRequestContext();
					OlapFactsBitmap cBitmap = requestContext.getOrCreateCategoryBitmap(factPage, info.scope, hierarchyIndex, memberIndex, info.cacheId);
					if (cBitmap != null) {
						andTor.add(cBitmap);
					}
				}
			});

			return andTor;
		}

		/**
		 * When nothing was added to the AND, it returns an all-ones bitmap the size of the page,
		 * so a tuple with no constraint selects every row rather than none.
		 */
		public OlapFactsBitmapVisitor createSetBitmapVisitor(N_SetEvaluatorContext context, S_FactTupleDef tupleDef) {
			IFactsBitmapAndTor andTor = createSetBitmap(context, tupleDef);
			if (andTor.noAdds()) {
				return OlapFactsBitmapFactory.facts_createBitmapAllOnes(factPage.getNumberOfRows());
			} else {
				return andTor;
			}
		}

		public int getNumberOfRows() {
			return factPage.getNumberOfRows();
		}

		public OlapScalarEntityFactColumn getColumn(S_MeasureDef measureDef) {
			return factPage.getColumn(measureDef);
		}

		/**
		 * Looks up this page's column for the measure and wraps it in a multi-column aggregator of
		 * the requested type.
		 */
		public OlapScalarEntityFactColumn.Aggregator createAggregator(S_MeasureDef measureDef,
				OlapAggregationType aggregationType) {
			OlapScalarEntityFactColumn column = factPage.getColumn(measureDef);
			return OlapScalarEntityFactColumn.createMultiColumnAggregator(column, aggregationType);
		}
	}

	private final N_MdxRequestContext mdxRequestContext;
	private final S_SetEvaluatorContextRef ref;
	private final N_MeasureGroup measureGroup;
	private final S_MeasureRef measureRef;
	private final S_MeasureDef measureDef;
	private final OlapMeasureMember measure;
	private final List<FactPageBitmap> factPageBitmaps;
	@Nullable
	private final OlapFactsEntityAggregators.OlapFactsEntityAggregator aggregator;
	private final OlapAggregationType aggregationType;

	public N_SetEvaluatorContext(N_MdxRequestContext mdxRequestContext, S_SetEvaluatorContextInitData data) {
		this.mdxRequestContext = mdxRequestContext;
		this.ref = data.getRef();
		// Links the ref back to this context. The link is made before the fields below are
		// assigned.
		ref.setReferenced(this);

		N_Schema schema = mdxRequestContext.getSchemaContext();
		S_MeasureGroupRef measureGroupRef = data.getMeasureGroupRef();
		this.measureGroup = schema.getMeasureGroup(measureGroupRef);
		this.measure = data.getMeasure();
		// Only the first cluster reference of the measure is used to resolve its definition in
		// this measure group.
		this.measureRef = measure.getClusterRefs()[0];
		this.measureDef = measureGroup.resolveMeasure(measureRef);
		this.aggregationType = measureDef.getHierarchyAggregationType();

		OlapFactsEntityAggregators.OlapFactsEntityAggregator aggregator = OlapFactsEntityAggregators.regularEntityAggregator(aggregationType);
		// with drillthrough active the aggregator is always kept, otherwise only a non-default one
		if (!mdxRequestContext.isDrillthroughActive()) {
			this.aggregator = aggregator.isDefault() ? null : aggregator;
		} else {
			this.aggregator = aggregator;
		}

		// The sub-cube definitions are resolved through the request context. The measure group
		// then builds the FactPageBitmap list from the tuple definition, tupleD, the overwritten
		// hierarchies, the visual totals and those sub-cubes.
		List<S_RequestSubCubeDef> subCubes = mdxRequestContext.resolveRequestSubCubes(data.getSubCubes());
		factPageBitmaps = measureGroup.createSetSeedBitmap(
				mdxRequestContext,
				data.getTupleDef(),
				data.getTupleD(),
				data.getOverwrittenHierarchies(),
				data.getVisualTotals(),
				subCubes);
	}

	public S_SetEvaluatorContextRef getRef() {
		return ref;
	}

	private N_MdxRequestContext getMdxRequestContext() {
		return mdxRequestContext;
	}

	public boolean isDrillthroughActive() {
		return mdxRequestContext.isDrillthroughActive();
	}

	public N_MeasureGroup getMeasureGroup() {
		return measureGroup;
	}

	public S_MeasureDef getMeasureDef() {
		return measureDef;
	}

	public FactPageBitmap getFactPageBitmap(int index) {
		return factPageBitmaps.get(index);
	}

	public int getFactPageBitmapCount() {
		// A null list counts as zero pages, while getFactPageBitmap has no such guard.
		return factPageBitmaps == null ? 0 : factPageBitmaps.size();
	}

	public OlapScalarEntity evalSetTuple(GFContext gfContext, S_FactTupleDef tupleDef) {
		if (aggregator == null) {
			// The constructor always keeps the aggregator when drillthrough is active. A null
			// aggregator here with drillthrough on therefore means the two states disagree, and
			// evaluation stops.
			if (mdxRequestContext.isDrillthroughActive()) {
				throw new RuntimeException("internal error: missing aggregator (DRILLTHROUGH activated)");
			}
			OlapScalarEntity value = measureGroup.aggregateSetTuple(gfContext, this, tupleDef, aggregationType);
			return measureDef.toEmptyZeroIfNeeded(value);
		}

		// Otherwise the aggregator receives a helper that bundles this context, the GF context,
		// the measure group and the tuple definition.
		N_SetTupleAggregatorHelper helper = new N_SetTupleAggregatorHelper(this, gfContext, measureGroup, tupleDef);
		return aggregator.aggregate(helper);
	}

	public OlapMeasureMember getMeasure() {
		return measure;
	}

	public N_MdxRequestContext getRequestContext() {
		return mdxRequestContext;
	}
}
