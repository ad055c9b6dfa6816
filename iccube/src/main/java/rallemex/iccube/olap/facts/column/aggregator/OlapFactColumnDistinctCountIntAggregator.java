package rallemex.iccube.olap.facts.column.aggregator;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.scalar.OlapNumericEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * The number of distinct facts (ints, e.g. distinct-count surrogate keys, or longs); empty when
 * there is none.
 */
public class OlapFactColumnDistinctCountIntAggregator extends OlapScalarEntityFactColumn.Aggregator {
    private final LongOpenHashSet values = new LongOpenHashSet();

    @Override
    public void aggregate(long value) {
        // The set keeps each value once: 4, 4, 7 gives 2. Memory grows with the number of distinct
        // values, not with the number of facts.
        values.add(value);
    }

    @Override
    public OlapScalarEntity asScalarEntity() {
        return values.isEmpty() ? OlapEmptyEntity.INSTANCE : new OlapNumericEntity(values.size());
    }
}
