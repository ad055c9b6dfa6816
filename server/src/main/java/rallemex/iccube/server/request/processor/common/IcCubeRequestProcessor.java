package rallemex.iccube.server.request.processor.common;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.request.executor.IcCubeServerTaskExecutor;
import rallemex.iccube.server.request.request.common.IcCubeServerRequest;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.Nullable;

/**
 * Runs a request's work on the task executor while the calling thread waits for its end, within
 * the request's time limit; the status manager knows it meanwhile so that it can be cancelled.
 * Subclasses turn each outcome into their response.
 */
public abstract class IcCubeRequestProcessor<RESPONSE, REQUEST extends IcCubeServerRequest, REPLY, CONTEXT extends IcCubeServerRequestContext<REQUEST, REPLY>> {

    protected final IcCubeServerTaskExecutor taskExecutor;

    protected final IcCubeRequestStatusManager statusManager;

    protected IcCubeRequestProcessor(IcCubeServerTaskExecutor taskExecutor, IcCubeRequestStatusManager statusManager) {
        this.taskExecutor = taskExecutor;
        this.statusManager = statusManager;
    }

    /**
     * Submits before telling the status manager, so the work may already run, or be done, when
     * onRequestProcessingStarted is called.
     */
    protected RESPONSE processXyzRequest(CONTEXT requestContext, REQUEST request) {
        Future<REPLY> task = taskExecutor.submit(() -> request.runCancellable(requestContext::getRequestReply));
        statusManager.onRequestProcessingStarted(requestContext.getSessionContext().getSessionId(), request);
        Integer timeoutS = request.getTimeoutS();
        boolean onTimeout = false;
        REPLY reply = null;
        Throwable failure = null;
        try {
            try {
                // A null time limit waits without bound.
                reply = timeoutS != null ? task.get(timeoutS, TimeUnit.SECONDS) : task.get();
            } catch (TimeoutException ex) {
                onTimeout = true;
                // Cancelling only asks the work to stop; the thread then waits again without a
                // limit, so the time limit is no hard bound on this call.
                request.cancel();
                // the work may still be writing to the HTTP response (a stream): its end is awaited
                reply = task.get();
            }
        } catch (ExecutionException ex) {
            // Also reached when the work fails after a time-limit cancel; the cancelled check
            // below still wins when no reply exists.
            failure = ex.getCause();
        } catch (InterruptedException ex) {
            // The work is not awaited here, so it may still run when the cancelled response is
            // built.
            request.cancel();
        } finally {
            // Runs on every path, including failure and interruption.
            statusManager.onRequestProcessingCompleted(request);
        }
        // a reply that the work ended with stands: a streamed one is written already, done chunk last
        if (request.isCancelled() && reply == null) {
            // With a 30 second limit extraInfo is "time limit : 30s"; a cancel from elsewhere
            // passes null.
            return createCancelledResponse(requestContext, request, onTimeout, onTimeout ? "time limit : " + timeoutS + "s" : null);
        }
        if (failure != null) {
            return createExceptionResponseEx(requestContext, request, failure);
        }
        if (reply == null) {
            return createMissingReplyResponse(requestContext, request);
        }
        return createSuccessResponse(requestContext, request, reply);
    }

    /**
     * For the errors answered before a request context (and its user's locale) exists.
     */
    protected OlapBabylonService createEnglishBabylonService() {
        return OlapBabylonService.ENGLISH;
    }

    protected abstract RESPONSE createSuccessResponse(CONTEXT requestContext, REQUEST request, REPLY reply);

    protected abstract RESPONSE createCancelledResponse(CONTEXT requestContext, REQUEST request, boolean onTimeout, @Nullable String extraInfo);

    protected abstract RESPONSE createExceptionResponseEx(CONTEXT requestContext, REQUEST request, Throwable exception);

    protected abstract RESPONSE createMissingReplyResponse(CONTEXT requestContext, REQUEST request);
}
