package rallemex.iccube.olap.facts.column.aggregator;

import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.entity.scalar.OlapVectorEntity;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;

/**
 * The facts gathered into a vector, in the order they come; empty when there is none.
 */
public class OlapFactColumnSumVectorAggregator extends OlapScalarEntityFactColumn.Aggregator {
    private final DoubleArrayList values = new DoubleArrayList();

    @Override
    public void aggregate(long value) {
        values.add(value);
    }

    /**
     * The vector handed back; subclasses order it.
     */
    protected double[] toVector(double[] values) {
        return values;
    }

    @Override
    public OlapScalarEntity asScalarEntity() {
        return values.isEmpty() ? OlapEmptyEntity.INSTANCE : new OlapVectorEntity(toVector(values.toDoubleArray()));
    }
}
