package rallemex.iccube.cluster.shared.schema;

/**
 * Names a subcube of a request across the cluster.
 */
public record S_RequestSubCubeRef(long uid) {
}
