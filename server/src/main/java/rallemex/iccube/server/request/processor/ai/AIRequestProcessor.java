/*
 * Proxies HTTP calls received on this servlet path to a configured backend server and relays the
 * backend's answer. The method, body, headers and query string go out, and the status, headers and
 * body come back. The public entry requires an existing session and registers the request with the
 * request tracker and the status manager. Nested finally blocks close each tracking and status
 * phase that was started, even when forwarding throws. The backend base URL and both timeouts are
 * read from the configuration once, at construction. The inherited GviResponse factories all
 * throw, because the reply is written straight to the servlet response.
 */
package rallemex.iccube.server.request.processor.ai;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestInfo;
import rallemex.iccube.request.log.OlapRequestTracker;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.ai.AIComponentConfiguration;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.request.executor.IcCubeServerTaskExecutor;
import rallemex.iccube.server.request.processor.common.IcCubeRequestProcessor;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequest;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestContext;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestReply;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class AIRequestProcessor
        extends IcCubeRequestProcessor<GviResponse, IcCubeGviServerRequest, IcCubeGviServerRequestReply, IcCubeGviServerRequestContext> {

    /**
     * Headers tied to a single connection hop, dropped in both directions. Names are lower-cased
     * before lookup, so every entry here must stay lower case. The JDK HttpClient also rejects
     * some of them, such as host and content-length, when they are set on a request builder.
     */
    private static final Set<String> HOP_BY_HOP_HEADERS = Set.of(
            "connection",
            "content-length",
            "expect",
            "host",
            "keep-alive",
            "proxy-authenticate",
            "proxy-authorization",
            "te",
            "trailers",
            "transfer-encoding",
            "upgrade"
    );

    /**
     * Prefix that the incoming path info and query string are appended to; no separator is
     * inserted between them.
     */
    private final String server;
    /**
     * Seconds allowed to open the connection, applied when each client is built.
     */
    private final int connectTimeoutS;
    /**
     * Seconds allowed for the whole exchange with the backend, set on each outgoing request.
     */
    private final int timeoutS;

    public AIRequestProcessor(AIComponentConfiguration configuration,
                              IcCubeServerTaskExecutor taskExecutor, IcCubeRequestStatusManager statusManager) {
        super(taskExecutor, statusManager);

        server = configuration.getServer();
        connectTimeoutS = configuration.getConnectTimeoutS();
        timeoutS = configuration.getTimeoutS();
    }

    /**
     * Without an existing session, the call only logs and returns, and nothing is written to the
     * response. Otherwise the calls run in this order: tracker start, onRequestReceived,
     * onRequestProcessingStarted, forwarding, onRequestProcessingCompleted, tracker done.
     */
    public void processAIRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {

        // Passing false looks up the session without creating one.
        HttpSession session = httpRequest.getSession(false);
        if (session == null) {
            OlapLoggers.AI_REQUEST.info("[AI] request received wo/ any session " + httpRequest.getRequestURI());
            return;
        }
        OlapLoggers.AI_REQUEST.debug("[AI] [session:%s] request received %s".formatted(session.getId(), httpRequest.getRequestURI()));

        try {
            IcCubeServerSessionContext sessionContext = IcCubeServerSessionContext.getOrCreateSessionContext(httpRequest);
            String sessionId = sessionContext.getSessionId();

            // server request
            OlapRequestId requestId = OlapRequestId.getThreadRequestId(null);
            AIServerRequest request = new AIServerRequest(requestId, httpRequest);
            AIServerRequestContext requestContext = new AIServerRequestContext(sessionContext,request);

            OlapChattyRequest chattyRequest = request.isChattyRequest();
            OlapRequestVerbosity verbosity = request.getVerbosity();
            OlapRequestInfo requestInfo = new OlapRequestInfo(requestId, chattyRequest, verbosity);
            OlapRequestTracker.onRequestProcessStarted(sessionId, requestInfo, request.getTrackingInfo());
            try {

                // request init
                String userName = requestContext.getUserName();
                OlapTenant userTenant = requestContext.getUserTenant();
                // The completed notification sits in the inner finally, so it is sent only once
                // this received notification has returned normally.
                statusManager.onRequestReceived(sessionId, userName, userTenant, request, null);
                try {
                    statusManager.onRequestProcessingStarted(request);

                    // target
                    processAIRequest(requestContext, request, httpResponse);
                } finally {
                    // request completed
                    statusManager.onRequestProcessingCompleted(sessionId, request, null);
                }
            } finally {
                // ends request tracking
                OlapRequestTracker.onRequestProcessDone(requestInfo);
            }
        } finally {
            // Uses the session looked up at entry, which still has its id here even when
            // processing failed.
            OlapLoggers.AI_REQUEST.debug("[AI] [session:%s] request completed".formatted(session.getId()));
        }
    }

    /**
     * Errors reaching the backend are logged and answered with a bad gateway status, unless the
     * response is already committed.
     */
    private void processAIRequest(AIServerRequestContext requestContext, AIServerRequest request, HttpServletResponse httpResponse) {
        HttpServletRequest httpRequest = request.getHttpRequest();

        // http request/response as byte arrays
        String pathInfo = httpRequest.getPathInfo();
        // Without path info there is nothing to forward, so the method returns without setting a
        // status or a body.
        if (CdStringUtils.isNullOrBlank(pathInfo)) {
            return;
        }
        String queryString = httpRequest.getQueryString();
        // The query string is added only when non-blank; path "/a/b" with query "x=1" becomes
        // server + "/a/b?x=1". This runs before the try below, so an IllegalArgumentException from
        // URI.create reaches the caller.
        URI targetURI = URI.create(server + pathInfo + (CdStringUtils.isNotNullAndNotBlank(queryString) ? '?' + queryString : ""));

        IcCubeServerSessionContext sessionContext = requestContext.getSessionContext();
        String sessionId = sessionContext.getSessionId();
        // Logs the incoming URI, not the target URI.
        OlapLoggers.AI_REQUEST.debug("[AI] [session:%s] forwarding request to %s".formatted(sessionId, httpRequest.getRequestURI()));

        try {

            // The whole request body is buffered in memory before sending.
            byte[] body = httpRequest.getInputStream().readAllBytes();

            // The servlet method is passed through unchanged. An empty body uses noBody so that no
            // content is published.
            HttpRequest.Builder builder = HttpRequest.newBuilder(targetURI)
                    .timeout(Duration.ofSeconds(timeoutS))
                    .method(httpRequest.getMethod(), body.length > 0 ? HttpRequest.BodyPublishers.ofByteArray(body) : HttpRequest.BodyPublishers.noBody());
            // Each value of a multi-valued header is added separately, keeping all values. The
            // filter ignores case.
            httpRequest.getHeaderNames().asIterator().forEachRemaining(name -> {
                if (!HOP_BY_HOP_HEADERS.contains(name.toLowerCase())) {
                    httpRequest.getHeaders(name).asIterator().forEachRemaining(value -> builder.header(name, value));
                }
            });
            HttpRequest targetRequest = builder.build();

            // A fresh client is built per request and closed by try-with-resources once the
            // response has been copied.
            try (HttpClient client = createClient()) {
                // Blocks until the full backend body has been received as a byte array, or until
                // timeoutS elapses.
                HttpResponse<byte[]> targetResponse = client.send(targetRequest, HttpResponse.BodyHandlers.ofByteArray());
                // status
                int status = targetResponse.statusCode();
                if (OlapLoggers.AI_REQUEST.isDebugEnabled()) {
                    OlapLoggers.AI_REQUEST.debug("[AI] [session:%s] response status %s".formatted(sessionId, status));
                }
                // The backend status is copied as is, so a backend 500 reaches the caller as 500,
                // not as 502.
                httpResponse.setStatus(status);
                // headers
                targetResponse.headers().map().forEach((name, values) -> {
                    // Dropping transfer-encoding and content-length leaves the response framing to
                    // the servlet container.
                    if (!HOP_BY_HOP_HEADERS.contains(name.toLowerCase())) {
                        values.forEach(value -> httpResponse.addHeader(name, value));
                    }
                });
                // An empty backend body never opens the servlet output stream.
                if (targetResponse.body().length > 0) {
                    httpResponse.getOutputStream().write(targetResponse.body());
                }
            }
        } catch (IOException | InterruptedException | RuntimeException ex) {
            if (ex instanceof InterruptedException) {
                // Restores the interrupt flag that was cleared when InterruptedException was
                // thrown.
                Thread.currentThread().interrupt();
            }
            OlapLoggers.AI_REQUEST.error("[AI] [session:%s] backend error : %s".formatted(sessionId, ex.getMessage()), ex);
            // Once the response is committed, the status can no longer change, so the failure
            // shows only in the log.
            if (!httpResponse.isCommitted()) {
                httpResponse.setStatus(HttpServletResponse.SC_BAD_GATEWAY);
            }
        }
    }

    /**
     * Overridable factory, called once per forwarded request. It forces HTTP/1.1 and applies the
     * connect timeout.
     */
    protected HttpClient createClient() {
        return HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(connectTimeoutS))
                .version(HttpClient.Version.HTTP_1_1)
                .build();
    }

    /*
     * abstract
     */

    @Override
    protected GviResponse createSuccessResponse(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request, IcCubeGviServerRequestReply reply) {
        // processAIRequest never builds a GviResponse, so reaching this or any of the three
        // factories below raises an error.
        throw new RuntimeException("internal error : inconsistent createSuccessResponse usage");
    }

    @Override
    protected GviResponse createCancelledResponse(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request, boolean onTimeout, @Nullable String extraInfo) {
        throw new RuntimeException("internal error : inconsistent createCancelledResponse usage");
    }

    @Override
    protected GviResponse createExceptionResponseEx(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request, Throwable exception) {
        throw new RuntimeException("internal error : inconsistent createExceptionResponseEx usage");
    }

    @Override
    protected GviResponse createMissingReplyResponse(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request) {
        throw new RuntimeException("internal error : inconsistent createMissingReplyResponse usage");
    }
}
