/*
 * Tracks the smallest long passed to aggregate and reports it as a number, or the empty entity
 * when aggregate was never called.
 */
package rallemex.iccube.olap.facts.column.aggregator;

import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.scalar.OlapNumericEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * The smallest fact; empty when there is none.
 */
public class OlapFactColumnMinLongAggregator extends OlapScalarEntityFactColumn.Aggregator {
    private long min = Long.MAX_VALUE;
    /**
     * A separate flag is needed because Long.MAX_VALUE is both the start value and a possible real
     * minimum.
     */
    private boolean empty = true;

    @Override
    public void aggregate(long value) {
        min = Math.min(min, value);
        empty = false;
    }

    @Override
    public OlapScalarEntity asScalarEntity() {
        return empty ? OlapEmptyEntity.INSTANCE : new OlapNumericEntity(min);
    }
}
