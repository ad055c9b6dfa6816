package rallemex.iccube.cluster.shared.common;

import org.jetbrains.annotations.Nullable;

/**
 * Names a context across the cluster by a uid; the side that rebuilds the context registers it
 * here as the referenced object.
 */
public abstract class S_ContextRef {
	private final String debug;
	private final long uid;
	/**
	 * Null until the side that rebuilds the context sets it; it is not part of toString.
	 */
	@Nullable
	private Object referenced;

	protected S_ContextRef(String debug, long uid) {
		this.debug = debug;
		this.uid = uid;
	}

	public void setReferenced(Object referenced) {
		this.referenced = referenced;
	}

	@Nullable
	public Object getReferenced() {
		return referenced;
	}

	@Override
	public String toString() {
		// Gives the debug label and uid only, for example "ctx #42".
		return debug + " #" + uid;
	}
}
