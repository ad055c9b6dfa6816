package rallemex.iccube.cluster.shared.schema;

/**
 * Names a measure group across the cluster.
 */
public record S_MeasureGroupRef(String name) {
}
