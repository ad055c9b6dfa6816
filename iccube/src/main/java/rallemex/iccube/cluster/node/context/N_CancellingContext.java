package rallemex.iccube.cluster.node.context;

/**
 * Long node-side work polls it and stops early once it says so.
 */
public interface N_CancellingContext {
	/**
	 * Never cancels, for work that has no way to be stopped.
	 */
	N_CancellingContext NOOP = () -> false;

	boolean isCancelling();
}
