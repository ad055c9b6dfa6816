package rallemex.iccube.cluster.shared.schema;

/**
 * The hierarchies a set evaluator's tuple overwrites; carried with its init data, no node step
 * reads it yet.
 */
public class S_TupleDimensionalityDef {
}
