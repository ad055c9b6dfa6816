package rallemex.iccube.server.request.request.common;

import java.util.concurrent.Callable;

import org.jetbrains.annotations.Nullable;

/**
 * A request the server processes; cancel() interrupts its running work.
 */
public abstract class IcCubeServerRequest {

    private volatile boolean cancelled;

    @Nullable
    private volatile Thread worker;

    /**
     * Null when the request sets no time limit.
     */
    @Nullable
    public abstract Integer getTimeoutS();

    /**
     * Runs the request's work on the calling thread, which cancel() interrupts meanwhile.
     */
    public <T> T runCancellable(Callable<T> work) throws Exception {
        worker = Thread.currentThread();
        try {
            // set after worker: a cancel() that did not see the worker is seen here
            if (cancelled) {
                throw new InterruptedException("cancelled before it started");
            }
            return work.call();
        } finally {
            // Cleared so that a cancel() after the work ends does not interrupt the thread in
            // whatever it runs next.
            worker = null;
        }
    }

    /**
     * The flag is never reset, so a request cancelled before runCancellable makes that call throw
     * instead of running.
     */
    public void cancel() {
        cancelled = true;
        Thread thread = worker;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
