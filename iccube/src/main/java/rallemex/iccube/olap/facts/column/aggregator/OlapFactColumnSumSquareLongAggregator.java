package rallemex.iccube.olap.facts.column.aggregator;

import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.scalar.OlapNumericEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * The sum of the squares of the facts, summed as doubles so that it does not overflow; empty when
 * there is none.
 */
public class OlapFactColumnSumSquareLongAggregator extends OlapScalarEntityFactColumn.Aggregator {
    private double sumSquare;
    private boolean empty = true;

    @Override
    public void aggregate(long value) {
        // The cast applies before the multiplication, so 4,000,000,000 squared, beyond
        // Long.MAX_VALUE, becomes 1.6e19 instead of wrapping around.
        sumSquare += (double) value * value;
        empty = false;
    }

    @Override
    public OlapScalarEntity asScalarEntity() {
        return empty ? OlapEmptyEntity.INSTANCE : new OlapNumericEntity(sumSquare);
    }
}
