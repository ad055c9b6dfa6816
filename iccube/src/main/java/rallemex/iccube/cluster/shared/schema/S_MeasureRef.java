package rallemex.iccube.cluster.shared.schema;

/**
 * Names a measure of a measure group across the cluster.
 */
public record S_MeasureRef(String name) {
}
