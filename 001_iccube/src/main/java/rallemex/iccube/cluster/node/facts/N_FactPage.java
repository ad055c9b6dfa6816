package rallemex.iccube.cluster.node.facts;

import rallemex.common.collection.CdPair;
import rallemex.iccube.builder.type.DistinctCountOptimType;
import rallemex.iccube.cleaner.OlapFileCleaner;
import rallemex.iccube.cluster.node.context.N_OlapContext;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A page (partition) of a measure group's facts: one column per measure, by measure index.
 */
public class N_FactPage {
	private final String[] measureNames;
	private final OlapScalarEntityFactColumn[] columns;
	private final DistinctCountOptimType[] optimTypes;

	public N_FactPage(String[] measureNames, OlapScalarEntityFactColumn[] columns, DistinctCountOptimType[] optimTypes) {
		this.measureNames = measureNames;
		this.columns = columns;
		this.optimTypes = optimTypes;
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
		long fromSize = from.sizeOf() + from.sizeOfFiles();

		OlapScalarEntityFactColumn to = N_DistinctCountTransformer.transformUniqueFacts(context, fileCleaner,
				new N_DistinctCountTransformKind[1], from, uniqueFacts);
		columns[measureIdx] = to;

		return new CdPair<>(fromSize, to.sizeOf() + to.sizeOfFiles());
	}
}
