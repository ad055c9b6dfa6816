/*
 * Turns an HTTP POST body into a GVI query when the request is constructed and keeps the servlet
 * request and response for later steps. The CSRF check reads the session and header tokens from
 * the request, the query's own timeout becomes the request's limit, and the response stays
 * available for the reply. A body that cannot become a query makes the constructor throw, so no
 * request object exists for it. Only the aiChatCompletion query is accepted.
 */
package rallemex.iccube.server.request.request.gvi;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import rallemex.iccube.pub.utils.ic3CSRFUtils;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.gvi.request.chat.GviAIChat;
import rallemex.iccube.server.gvi.request.chat.GviAIChatCompletionQuery;
import rallemex.iccube.server.gvi.request.chat.GviAIConfiguration;
import rallemex.iccube.server.gvi.request.common.GviQuery;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;
import rallemex.iccube.server.gvi.request.parser.GviQueryParserException;
import rallemex.iccube.server.request.request.common.IcCubeServerRequest;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

/**
 * A GVI request: its JSON body is parsed into its query when the request is created. The body
 * names the query ("query": "aiChatCompletion"), the client ids and the query's own parts.
 */
public class IcCubeGviServerRequest extends IcCubeServerRequest {

    /**
     * The only query name parse() accepts; any other value, null included, is answered with
     * UNKNOWN_QUERY.
     */
    public static final String AI_CHAT_COMPLETION = "aiChatCompletion";

    private final OlapRequestId requestId;

    private final HttpServletRequest httpRequest;

    private final HttpServletResponse httpResponse;

    private final GviQuery query;

    public IcCubeGviServerRequest(OlapRequestId requestId, HttpServletRequest httpRequest, HttpServletResponse httpResponse)
            throws GviQueryParserException {
        this.requestId = requestId;
        this.httpRequest = httpRequest;
        this.httpResponse = httpResponse;
        this.query = parse(httpRequest);
    }

    /**
     * The checks run in a fixed order and the first failure wins: unreadable or non-JSON input,
     * then a missing uuid, then the query name, then configuration or chat. For example
     * {"query":"mdx","uuid":"c1"} passes the uuid check and fails as UNKNOWN_QUERY with the
     * message mdx, while {"query":"mdx"} fails earlier as a missing uuid.
     */
    private static GviQuery parse(HttpServletRequest httpRequest) throws GviQueryParserException {
        Body body;
        try {
            body = new Gson().fromJson(new InputStreamReader(httpRequest.getInputStream(), StandardCharsets.UTF_8), Body.class);
        } catch (IOException | JsonParseException ex) {
            throw new GviQueryParserException(new GviError(GviErrorCode.MALFORMED_REQUEST, ex.getMessage()), ex);
        }
        // Gson gives null for an empty body, so that case is reported as a missing uuid rather
        // than as a parse error.
        if (body == null || body.uuid == null) {
            throw new GviQueryParserException(new GviError(GviErrorCode.MALFORMED_REQUEST, "missing uuid"), null);
        }
        if (!AI_CHAT_COMPLETION.equals(body.query)) {
            throw new GviQueryParserException(new GviError(GviErrorCode.UNKNOWN_QUERY, body.query), null);
        }
        if (body.configuration == null || body.chat == null) {
            throw new GviQueryParserException(new GviError(GviErrorCode.MALFORMED_REQUEST, "missing configuration or chat"), null);
        }
        GviQuery query = new GviAIChatCompletionQuery(body.uuid, body.configuration, body.chat);
        // The timestamp and the window and widget uids are optional and are handed over even when
        // null.
        query.setTimestamp(body.timestamp);
        query.setWindowUid(body.windowUid);
        query.setWidgetUid(body.widgetUid);
        return query;
    }

    public HttpServletResponse getHttpResponse() {
        return httpResponse;
    }

    public GviQuery getExistingGviQuery() {
        return query;
    }

    @Nullable
    @Override
    public Integer getTimeoutS() {
        return query.getTimeoutS();
    }

    /**
     * Every GVI request comes from a client, so none skips the CSRF check.
     */
    public boolean isWithoutCSRFTokenValidation() {
        return false;
    }

    /**
     * getSession(false) does not create a session; with none, or with no token stored in it, the
     * result is null.
     */
    @Nullable
    public String getCSRFSessionToken() {
        HttpSession session = httpRequest.getSession(false);
        return session != null ? (String) session.getAttribute(ic3CSRFUtils.SESSION_ATTRIBUTE) : null;
    }

    @Nullable
    public String getCSRFHeaderToken() {
        return httpRequest.getHeader(ic3CSRFUtils.HEADER);
    }

    /**
     * Adds the client's remote address to the logger text so a rejected request can be traced to
     * its sender.
     */
    public String toStringForCSRFError() {
        return getLoggerInfo() + " from " + httpRequest.getRemoteAddr();
    }

    public String getLoggerInfo() {
        return "[GVI] [" + requestId + "] " + query.getTrackingInfo();
    }

    /**
     * The JSON body; Gson fills the chat's configuration and chat (with its history) as they are.
     */
    private static class Body {
        @Nullable
        String query;
        @Nullable
        String uuid;
        @Nullable
        Long timestamp;
        @Nullable
        String windowUid;
        @Nullable
        String widgetUid;
        @Nullable
        GviAIConfiguration configuration;
        @Nullable
        GviAIChat chat;
    }
}
