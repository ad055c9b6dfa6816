package rallemex.iccube.server.request.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the requests' work away from the servlet threads, so that a request can be timed out or
 * cancelled while its servlet thread waits.
 */
public class IcCubeServerTaskExecutor {

    /**
     * Each submitted task gets its own virtual thread, so there is no pool size that waiting
     * requests could exhaust.
     */
    private final ExecutorService executor = Executors.newVirtualThreadPerTaskExecutor();

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }
}
