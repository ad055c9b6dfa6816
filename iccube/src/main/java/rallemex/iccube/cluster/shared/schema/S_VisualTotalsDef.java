package rallemex.iccube.cluster.shared.schema;

/**
 * The visual totals in force for a set evaluator; carried with its init data, no node step reads
 * it yet.
 */
public class S_VisualTotalsDef {
}
