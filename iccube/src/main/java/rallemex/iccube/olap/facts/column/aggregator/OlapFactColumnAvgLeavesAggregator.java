package rallemex.iccube.olap.facts.column.aggregator;

import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.scalar.OlapNumericEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * The average of the facts (the leaves, not of sub-totals); empty when there is none.
 */
public class OlapFactColumnAvgLeavesAggregator extends OlapScalarEntityFactColumn.Aggregator {
    private long sum;
    private long count;

    @Override
    public void aggregate(long value) {
        sum += value;
        count++;
    }

    @Override
    public OlapScalarEntity asScalarEntity() {
        // The cast comes before the division, so a sum of 7 over a count of 2 gives 3.5, not 3. A
        // count of 0 never reaches the division.
        return count == 0 ? OlapEmptyEntity.INSTANCE : new OlapNumericEntity((double) sum / count);
    }
}
