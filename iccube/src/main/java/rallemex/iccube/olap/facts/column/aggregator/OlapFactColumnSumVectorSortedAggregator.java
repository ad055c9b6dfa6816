package rallemex.iccube.olap.facts.column.aggregator;

import java.util.Arrays;

/**
 * The facts gathered into a vector in increasing order.
 */
public class OlapFactColumnSumVectorSortedAggregator extends OlapFactColumnSumVectorAggregator {
    @Override
    protected double[] toVector(double[] values) {
        // Sorts the array it is handed in place and returns that same array.
        Arrays.sort(values);
        return values;
    }
}
