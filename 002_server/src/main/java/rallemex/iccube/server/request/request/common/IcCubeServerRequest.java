package rallemex.iccube.server.request.request.common;

import java.util.concurrent.Future;

import org.jetbrains.annotations.Nullable;

/**
 * A request the server processes; cancel() stops its running work.
 */
public abstract class IcCubeServerRequest {

    @Nullable
    private volatile Future<?> runningTask;

    /**
     * Null when the request sets no time limit.
     */
    @Nullable
    public abstract Integer getTimeoutS();

    public void setRunningTask(Future<?> runningTask) {
        this.runningTask = runningTask;
    }

    public void cancel() {
        Future<?> task = runningTask;
        if (task != null) {
            task.cancel(true);
        }
    }
}
