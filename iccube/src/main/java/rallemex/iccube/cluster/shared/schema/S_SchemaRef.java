package rallemex.iccube.cluster.shared.schema;

/**
 * Names a schema across the cluster.
 */
public record S_SchemaRef(String name) {
}
