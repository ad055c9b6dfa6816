package rallemex.iccube.server.request.processor.ai;

import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.server.request.request.common.IcCubeServerRequest;

import jakarta.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.Nullable;

/**
 * A request forwarded to the AI server; it is tracked at debug level, like the rest of the AI
 * forwarding's log.
 */
public class AIServerRequest extends IcCubeServerRequest {

    /**
     * Used only to label the tracking info.
     */
    private final OlapRequestId requestId;

    private final HttpServletRequest httpRequest;

    public AIServerRequest(OlapRequestId requestId, HttpServletRequest httpRequest) {
        this.requestId = requestId;
        this.httpRequest = httpRequest;
    }

    public HttpServletRequest getHttpRequest() {
        return httpRequest;
    }

    /**
     * Fixed values, the same for every AI request.
     */
    public OlapChattyRequest isChattyRequest() {
        return OlapChattyRequest.NO;
    }

    public OlapRequestVerbosity getVerbosity() {
        return OlapRequestVerbosity.DEBUG;
    }

    /**
     * Example: "[AI] [<request id>] POST /ai/chat", using the request id's toString.
     */
    public String getTrackingInfo() {
        return "[AI] [" + requestId + "] " + httpRequest.getMethod() + " " + httpRequest.getRequestURI();
    }

    /**
     * The forwarding's own timeouts bound it.
     */
    @Nullable
    @Override
    public Integer getTimeoutS() {
        // In processXyzRequest a null limit means waiting without any limit.
        return null;
    }
}
