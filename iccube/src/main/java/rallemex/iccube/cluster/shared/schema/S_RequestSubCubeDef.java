package rallemex.iccube.cluster.shared.schema;

/**
 * A subcube of a request by indexes: the facts kept belong, for each listed hierarchy, to one of
 * its listed members.
 */
public class S_RequestSubCubeDef {
	private final S_RequestSubCubeRef ref;
	private final int[] hierarchyIndexes;
	private final int[][] memberIndexes;

	/**
	 * @param memberIndexes the members of each hierarchy, at the same index as the hierarchy
	 */
	public S_RequestSubCubeDef(S_RequestSubCubeRef ref, int[] hierarchyIndexes, int[][] memberIndexes) {
		this.ref = ref;
		this.hierarchyIndexes = hierarchyIndexes;
		this.memberIndexes = memberIndexes;
	}

	public S_RequestSubCubeRef getRef() {
		return ref;
	}

	public int[] getHierarchyIndexes() {
		return hierarchyIndexes;
	}

	/**
	 * ii is a position in getHierarchyIndexes, not a hierarchy index. For example, with
	 * hierarchyIndexes {4, 7}, getMemberIndexes(1) lists members of hierarchy 7.
	 */
	public int[] getMemberIndexes(int ii) {
		return memberIndexes[ii];
	}
}
