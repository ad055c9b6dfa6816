/*
 * Tracks the largest long passed to aggregate and reports it as a number, or the empty entity when
 * aggregate was never called.
 */
package rallemex.iccube.olap.facts.column.aggregator;

import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.scalar.OlapNumericEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * The greatest fact; empty when there is none.
 */
public class OlapFactColumnMaxLongAggregator extends OlapScalarEntityFactColumn.Aggregator {
    private long max = Long.MIN_VALUE;
    /**
     * A separate flag is needed because Long.MIN_VALUE is both the start value and a legal
     * maximum.
     */
    private boolean empty = true;

    @Override
    public void aggregate(long value) {
        max = Math.max(max, value);
        empty = false;
    }

    @Override
    public OlapScalarEntity asScalarEntity() {
        return empty ? OlapEmptyEntity.INSTANCE : new OlapNumericEntity(max);
    }
}
