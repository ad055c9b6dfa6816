package rallemex.iccube.cluster.shared.schema;

/**
 * Names a cube across the cluster.
 */
public record S_CubeRef(String name) {
}
