package rallemex.iccube.cluster.node.facts;

import rallemex.common.collection.CdPair;
import rallemex.iccube.builder.type.DistinctCountOptimType;
import rallemex.iccube.cleaner.OlapFileCleaner;
import rallemex.iccube.cluster.node.context.N_OlapContext;
import rallemex.iccube.cluster.node.facts.sparse.N_SparseList;
import rallemex.iccube.cluster.shared.schema.S_MeasureDef;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.index.bitmap.facts.OlapFactsBitmap;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * A page (partition) of a measure group's facts: one column per measure, by measure index, and per
 * hierarchy index a sparse list from member index to the bitmap of the member's rows.
 */
public class N_FactPage {
	/**
	 * All three arrays share the measure index: entry ii of each belongs to the same measure.
	 */
	private final String[] measureNames;
	private final OlapScalarEntityFactColumn[] columns;
	private final DistinctCountOptimType[] optimTypes;
	/**
	 * Null (or past the end) for a hierarchy the page's facts do not depend on.
	 */
	private final N_SparseList[] memberRows;

	public N_FactPage(String[] measureNames, OlapScalarEntityFactColumn[] columns, DistinctCountOptimType[] optimTypes,
			N_SparseList[] memberRows) {
		this.measureNames = measureNames;
		this.columns = columns;
		this.optimTypes = optimTypes;
		this.memberRows = memberRows;
	}

	/**
	 * Every column holds one fact per row.
	 */
	public int getNumberOfRows() {
		// One column is enough because all have the same size; a page without columns has no rows.
		return columns.length == 0 ? 0 : columns[0].size();
	}

	/**
	 * The rows of the member (none when it has no fact); null when the page does not depend on the
	 * hierarchy, so the member restricts nothing.
	 */
	@Nullable
	public OlapFactsBitmap getForRead(int hierarchyIndex, int memberIndex) {
		N_SparseList rows = getMemberRows(hierarchyIndex);
		if (rows == null) {
			return null;
		}
		int[] words = rows.get(memberIndex);
		// A member with no entry gets an empty bitmap, never null, because null means the
		// hierarchy does not restrict.
		return new OlapFactsBitmap(words == null ? new int[0] : words);
	}

	/**
	 * The rows of any of the members; null when the page does not depend on the hierarchy.
	 */
	@Nullable
	public OlapFactsBitmap getForRead(int hierarchyIndex, int[] memberIndexes) {
		if (getMemberRows(hierarchyIndex) == null) {
			return null;
		}
		// Starts empty, so an empty member array keeps no row at all.
		OlapFactsBitmap rows = new OlapFactsBitmap(new int[0]);
		for (int memberIndex : memberIndexes) {
			// Never null here because the hierarchy's list was checked above.
			rows = rows.or(getForRead(hierarchyIndex, memberIndex));
		}
		return rows;
	}

	@Nullable
	private N_SparseList getMemberRows(int hierarchyIndex) {
		return hierarchyIndex < memberRows.length ? memberRows[hierarchyIndex] : null;
	}

	public OlapScalarEntityFactColumn getColumn(S_MeasureDef measureDef) {
		return columns[measureDef.getColumnIndex()];
	}

	public String getMeasureName(int measureIdx) {
		return measureNames[measureIdx];
	}

	public OlapScalarEntityFactColumn getColumn(int measureIdx) {
		return columns[measureIdx];
	}

	public List<Integer> getDistinctTransformableColumns() {
		List<Integer> measures = new ArrayList<>();
		for (int ii = 0; ii < columns.length; ii++) {
			// Each column is asked with the optim type at its own index.
			if (columns[ii].shouldTransformToDistinctCount(optimTypes[ii])) {
				measures.add(ii);
			}
		}
		return measures;
	}

	public N_DistinctCountUniques getMapForDistinctCount(Logger logger, String owner, int measureIdx) {
		return columns[measureIdx].getMapForDistinctCount(logger, owner, measureNames[measureIdx]);
	}

	public void addAllDistincts(N_OlapContext context, N_DistinctCountUniques uniqueFacts, int measureIdx) {
		columns[measureIdx].addAllDistincts(context, uniqueFacts);
	}

	/**
	 * Replaces the measure's column by its column of surrogate keys; gives the bytes used (heap and
	 * files) before and after.
	 */
	public CdPair<Long, Long> distinctTransform(N_OlapContext context, OlapFileCleaner fileCleaner,
			N_DistinctCountUniques uniqueFacts, int measureIdx) {
		OlapScalarEntityFactColumn from = columns[measureIdx];
		// Heap plus file bytes, taken before the transform releases the source.
		long fromSize = from.sizeOf() + from.sizeOfFiles();

		OlapScalarEntityFactColumn to = N_DistinctCountTransformer.transformUniqueFacts(context, fileCleaner,
				new N_DistinctCountTransformKind[1], from, uniqueFacts);
		// The column is swapped only after the transform returns, so if it throws the page keeps
		// its source column.
		columns[measureIdx] = to;

		return new CdPair<>(fromSize, to.sizeOf() + to.sizeOfFiles());
	}
}
