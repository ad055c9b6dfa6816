package rallemex.iccube.olap.eval.facts.aggregation;

import rallemex.iccube.cluster.node.facts.N_SetTupleAggregatorHelper;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;

/**
 * The aggregators that give the value of a measure over a set tuple.
 */
public final class OlapFactsEntityAggregators {
    /**
     * Static factories only, so no instance is ever made.
     */
    private OlapFactsEntityAggregators() {
    }

    public static OlapFactsEntityAggregator regularEntityAggregator(OlapAggregationType aggregationType) {
        // A new aggregator per call; its private constructor makes this factory the only way to
        // build one.
        return new OlapFactsEntityAggregator(aggregationType);
    }

    /**
     * Aggregates the facts of the set tuple with the measure's own aggregation type.
     */
    public static class OlapFactsEntityAggregator {
        private final OlapAggregationType aggregationType;

        private OlapFactsEntityAggregator(OlapAggregationType aggregationType) {
            this.aggregationType = aggregationType;
        }

        public OlapScalarEntity aggregate(N_SetTupleAggregatorHelper helper) {
            // The helper does the aggregating; this only supplies the measure's aggregation type.
            return helper.aggregate(aggregationType);
        }

        /**
         * A regular aggregation gives what the set evaluator's plain path gives, so without
         * drillthrough it is not needed.
         */
        public boolean isDefault() {
            return true;
        }
    }
}
