/*
 * Adds up the longs passed to aggregate and reports the total as a number, or the empty entity
 * when aggregate was never called.
 */
package rallemex.iccube.olap.facts.column.aggregator;

import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.scalar.OlapNumericEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * The sum of the facts; empty when there is none.
 */
public class OlapFactColumnSumLongAggregator extends OlapScalarEntityFactColumn.Aggregator {
    private long sum;
    /**
     * The flag, not the sum, marks emptiness: facts 5 and -5 give the number 0, not empty.
     */
    private boolean empty = true;

    @Override
    public void aggregate(long value) {
        sum += value;
        empty = false;
    }

    @Override
    public OlapScalarEntity asScalarEntity() {
        return empty ? OlapEmptyEntity.INSTANCE : new OlapNumericEntity(sum);
    }
}
