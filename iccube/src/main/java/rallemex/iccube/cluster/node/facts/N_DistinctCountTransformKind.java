package rallemex.iccube.cluster.node.facts;

/**
 * The width of the column holding the surrogate keys of a distinct-count measure.
 */
public enum N_DistinctCountTransformKind {
	/**
	 * Listed from the narrowest key column to the widest.
	 */
	SHORT,
	INTEGER,
	LONG,
}
