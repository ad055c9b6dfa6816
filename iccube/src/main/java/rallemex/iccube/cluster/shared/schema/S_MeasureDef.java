package rallemex.iccube.cluster.shared.schema;

import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.olap.entity.scalar.OlapNumericEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;

/**
 * A measure of a measure group: the fact column holding it, how it aggregates and whether no fact
 * reads as zero rather than empty.
 */
public class S_MeasureDef {
	private final S_MeasureRef ref;
	private final int columnIndex;
	private final OlapAggregationType aggregationType;
	/**
	 * False keeps an empty cell empty rather than zero.
	 */
	private final boolean emptyAsZero;

	public S_MeasureDef(S_MeasureRef ref, int columnIndex, OlapAggregationType aggregationType, boolean emptyAsZero) {
		this.ref = ref;
		this.columnIndex = columnIndex;
		this.aggregationType = aggregationType;
		this.emptyAsZero = emptyAsZero;
	}

	public S_MeasureRef getRef() {
		return ref;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public OlapAggregationType getHierarchyAggregationType() {
		return aggregationType;
	}

	public OlapScalarEntity toEmptyZeroIfNeeded(OlapScalarEntity value) {
		// Only an MDX null is replaced, and only when emptyAsZero is set. A zero or any other
		// value passes unchanged.
		return emptyAsZero && value.isMdxNull() ? new OlapNumericEntity(0) : value;
	}
}
