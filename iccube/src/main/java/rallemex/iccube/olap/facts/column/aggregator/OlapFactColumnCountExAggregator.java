/*
 * Counts the facts handed to it, numeric ones through the long overload and any other comparable
 * through the object overload. The count is reported as a number, or as the empty entity when
 * nothing arrived.
 */
package rallemex.iccube.olap.facts.column.aggregator;

import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.scalar.OlapNumericEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * The number of non-null facts, of any type; empty when there is none.
 */
public class OlapFactColumnCountExAggregator extends OlapScalarEntityFactColumn.Aggregator {
    private long count;

    @Override
    public void aggregate(long value) {
        count++;
    }

    @Override
    public void aggregate(Comparable value) {
        count++;
    }

    @Override
    public OlapScalarEntity asScalarEntity() {
        // For example, three calls give 3, while no calls give empty rather than 0.
        return count == 0 ? OlapEmptyEntity.INSTANCE : new OlapNumericEntity(count);
    }
}
