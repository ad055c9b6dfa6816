/*
 * Records only whether any fact reached either aggregate overload. The fact's value is never read,
 * so the result is 1 once anything has arrived and the empty entity otherwise.
 */
package rallemex.iccube.olap.facts.column.aggregator;

import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.scalar.OlapNumericEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * Whether there is any fact: 1 if so, else empty (only the emptiness is read).
 */
public class OlapFactColumnEmptyAggregator extends OlapScalarEntityFactColumn.Aggregator {
    /**
     * Starts true so that an aggregator that receives nothing reports empty.
     */
    private boolean empty = true;

    @Override
    public void aggregate(long value) {
        empty = false;
    }

    @Override
    public void aggregate(Comparable value) {
        empty = false;
    }

    @Override
    public OlapScalarEntity asScalarEntity() {
        return empty ? OlapEmptyEntity.INSTANCE : new OlapNumericEntity(1);
    }
}
