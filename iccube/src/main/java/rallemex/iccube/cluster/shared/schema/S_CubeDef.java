package rallemex.iccube.cluster.shared.schema;

/**
 * A cube of the cluster schema.
 */
public class S_CubeDef {
	private final S_CubeRef ref;

	/**
	 * The ref is built once here, so every getRef call returns the same instance.
	 */
	public S_CubeDef(String name) {
		this.ref = new S_CubeRef(name);
	}

	public S_CubeRef getRef() {
		return ref;
	}
}
