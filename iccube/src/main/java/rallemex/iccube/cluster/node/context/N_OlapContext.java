package rallemex.iccube.cluster.node.context;

import rallemex.iccube.olap.loggers.OlapLoggers;

/**
 * The context of a node job (e.g. loading a measure group); like the backup contexts, it is
 * cancelled by interrupting the thread that runs the job.
 */
public class N_OlapContext implements N_CancellingContext {
	@Override
	public boolean isCancelling() {
		// Reads the current thread's flag without clearing it.
		return Thread.currentThread().isInterrupted();
	}

	public OlapLoggers loggers() {
		// Always the shared loggers instance.
		return OlapLoggers.INSTANCE;
	}

	public void onProgressPhase(String phase) {
		// Progress is only logged at debug level.
		loggers().builder().debug("[progress] phase " + phase);
	}

	public void onProgressEvent(String event) {
		loggers().builder().debug("[progress] event " + event);
	}
}
