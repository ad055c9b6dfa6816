package rallemex.iccube.cluster.node.context;

import rallemex.iccube.cluster.node.facts.N_FactPage;
import rallemex.iccube.cluster.node.schema.N_Schema;
import rallemex.iccube.cluster.shared.schema.S_RequestSubCubeDef;
import rallemex.iccube.cluster.shared.schema.S_RequestSubCubeRef;
import rallemex.iccube.olap.index.bitmap.facts.OlapFactsBitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * An MDX request on a node: its schema, whether a drillthrough is active, its subcubes and the
 * bitmaps of its category members, built once per fact page.
 */
public class N_MdxRequestContext {
	private final N_Schema schema;
	private final boolean drillthroughActive;
	private final Map<S_RequestSubCubeRef, S_RequestSubCubeDef> subCubes = new HashMap<>();
	private final Map<N_FactPage, Map<Integer, OlapFactsBitmap>> categoryBitmaps = new HashMap<>();

	public N_MdxRequestContext(N_Schema schema, boolean drillthroughActive, List<S_RequestSubCubeDef> subCubes) {
		this.schema = schema;
		this.drillthroughActive = drillthroughActive;
		for (S_RequestSubCubeDef subCube : subCubes) {
			// Keyed by ref; a duplicate ref keeps the last definition.
			this.subCubes.put(subCube.getRef(), subCube);
		}
	}

	public N_Schema getSchemaContext() {
		return schema;
	}

	public boolean isDrillthroughActive() {
		return drillthroughActive;
	}

	public List<S_RequestSubCubeDef> resolveRequestSubCubes(@Nullable List<S_RequestSubCubeRef> refs) {
		// null refs give an empty list; a ref not known here maps to null, which toList keeps in
		// the result.
		return refs == null ? List.of() : refs.stream().map(subCubes::get).toList();
	}

	/**
	 * The rows of the members a category stands for (its scope); null when the page does not
	 * depend on the hierarchy.
	 */
	@Nullable
	public OlapFactsBitmap getOrCreateCategoryBitmap(N_FactPage factPage, int[] scope, int hierarchyIndex, int memberIndex, int cacheId) {
		// Cached per fact page, then per cacheId, so a bitmap is built at most once per page and
		// cache id.
		Map<Integer, OlapFactsBitmap> bitmaps = categoryBitmaps.computeIfAbsent(factPage, page -> new HashMap<>());
		// computeIfAbsent stores no null, so a page that does not depend on the hierarchy is asked
		// again on each call.
		return bitmaps.computeIfAbsent(cacheId, id -> factPage.getForRead(hierarchyIndex, scope));
	}
}
