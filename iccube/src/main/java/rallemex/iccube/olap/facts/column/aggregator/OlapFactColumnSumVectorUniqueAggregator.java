/*
 * Drops repeated values from the sorted vector built by the parent, so each distinct fact appears
 * once.
 */
package rallemex.iccube.olap.facts.column.aggregator;

import java.util.Arrays;

/**
 * The distinct facts gathered into a vector in increasing order.
 */
public class OlapFactColumnSumVectorUniqueAggregator extends OlapFactColumnSumVectorSortedAggregator {
    @Override
    protected double[] toVector(double[] values) {
        double[] sorted = super.toVector(values);
        // Works in place: for example 1,2,2,3 leaves the prefix 1,2,3, so count is 3 and copyOf
        // cuts off the rest.
        int count = 0;
        for (double value : sorted) {
            if (count == 0 || sorted[count - 1] != value) {
                sorted[count++] = value;
            }
        }
        return Arrays.copyOf(sorted, count);
    }
}
