/*
 * Serves GVI HTTP requests. The request is parsed and a context is built, and setup failures or
 * CSRF token mismatches are answered at once with a generic error response. A valid request first
 * asks the status manager to cancel older requests from the same window and widget. It then runs
 * through processXyzRequest, gets any system announcement, is written out and is released. The
 * overridden hooks turn success, cancellation, timeout, authorization, parse and unexpected
 * failures into GviResponse objects with matching error codes. The CSRF switch is fixed at
 * construction.
 */
package rallemex.iccube.server.request.processor.gvi;

import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.common.tests.CdTestUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationRuntimeException;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.utils.ic3CSRFUtils;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.announcement.IcCubeAnnouncementUtils;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.gvi.GviComponentConfiguration;
import rallemex.iccube.server.gvi.request.common.GviGenericErrorResponse;
import rallemex.iccube.server.gvi.request.common.GviQuery;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;
import rallemex.iccube.server.gvi.request.parser.GviQueryParserException;
import rallemex.iccube.server.request.executor.IcCubeServerTaskExecutor;
import rallemex.iccube.server.request.processor.common.IcCubeRequestProcessor;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequest;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestContext;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestReply;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class IcCubeGviRequestProcessor
        extends IcCubeRequestProcessor<GviResponse, IcCubeGviServerRequest, IcCubeGviServerRequestReply, IcCubeGviServerRequestContext> {

    /**
     * True only when a configuration is given and enables CSRF; a null configuration turns the
     * check off.
     */
    private final boolean withCSRF;

    public IcCubeGviRequestProcessor(@Nullable GviComponentConfiguration configuration,
                                     IcCubeServerTaskExecutor taskExecutor, IcCubeRequestStatusManager statusManager) {
        super(taskExecutor, statusManager);

        withCSRF = configuration != null && configuration.isWithCSRF();
    }

    /*
     * process
     */

    private IcCubeGviServerRequestContext setupRequestContext(HttpServletRequest httpRequest, IcCubeGviServerRequest request) {
        // Reuses the session's context if one is attached, otherwise creates one.
        IcCubeServerSessionContext sessionContext = IcCubeServerSessionContext.getOrCreateSessionContext(httpRequest);
        return new IcCubeGviServerRequestContext(sessionContext, request);
    }

    /**
     * Early failures are written with a freshly created English babylon service instead of the
     * request context's service. IOException comes from writing the response.
     */
    public void processGviRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {

        // setup
        IcCubeGviServerRequest request;
        // Declared before the try so the catch branches can return and the code below sees both
        // values assigned.
        IcCubeGviServerRequestContext requestContext;
        try {
            // Building the request or its context may throw GviQueryParserException, handled as a
            // syntax error below.
            OlapRequestId requestId = OlapRequestId.getThreadRequestId(null);
            request = new IcCubeGviServerRequest(requestId, httpRequest, httpResponse);
            requestContext = setupRequestContext(httpRequest, request);
        } catch (GviQueryParserException ex) {
            // error (syntax)
            OlapLoggers.GVI_REQUEST.error("GVI request : syntax error", ex);
            // Syntax errors found here use UNEXPECTED_ERROR with a "syntax error" prefix, while
            // later parser failures get PARSE_REQUEST_ERROR from createParserErrorResponse.
            GviResponse reply = new GviGenericErrorResponse(new GviError(GviErrorCode.UNEXPECTED_ERROR, "syntax error : " + ex.getMessage()));
            reply.writeResponse(httpRequest, httpResponse, createEnglishBabylonService());
            return;
        } catch (RuntimeException unexpected) {
            // error (unexpected)
            OlapLoggers.GVI_REQUEST.error("GVI request : unexpected setup error", unexpected);
            // The message comes straight from the exception and may be null.
            GviResponse reply = new GviGenericErrorResponse(new GviError(GviErrorCode.UNEXPECTED_ERROR, unexpected.getMessage()));
            reply.writeResponse(httpRequest, httpResponse, createEnglishBabylonService());
            return;
        }

        // CSRF
        if (!validateCSRFToken(request)) {
            // error (CSRF)
            GviResponse reply = new GviGenericErrorResponse(new GviError(GviErrorCode.UNEXPECTED_ERROR, "CSRF error (please refresh your browser)"));
            // Rejected requests never reach processGviRequest, so no older request is cancelled
            // and no announcement is attached.
            reply.writeResponse(httpRequest, httpResponse, createEnglishBabylonService());
            return;
        }

        // process
        GviResponse reply = processGviRequest(requestContext, request);
        // release runs even when writing the response throws.
        try {
            reply.writeResponse(httpRequest, httpResponse, requestContext.getBabylonService());
        } finally {
            reply.release();
        }
    }

    /**
     * Checks run in order: the test switch or a disabled setting passes, and so does a request
     * flagged as exempt. Otherwise both tokens must be non-blank and equal. Session "abc" with
     * header "abc" passes, while a blank header fails and logs which token was missing.
     */
    protected boolean validateCSRFToken(IcCubeGviServerRequest request) {
        if (CdTestUtils.CSRF_TOKEN_VALIDATION_OFF || !withCSRF) {
            return true;
        }
        if (request.isWithoutCSRFTokenValidation()) {
            return true;
        }
        // session
        String sessionToken = request.getCSRFSessionToken();
        if (CdStringUtils.isNullOrBlank(sessionToken)) {
            OlapLoggers.REQUEST.error("[GVI] CSRF: unexpected missing session token for: " + request.toStringForCSRFError());
            return false;
        }
        // request
        String requestToken = request.getCSRFHeaderToken();
        if (CdStringUtils.isNullOrBlank(requestToken)) {
            OlapLoggers.REQUEST.error("[GVI] CSRF: unexpected missing request token for: " + request.toStringForCSRFError());
            return false;
        }
        // The comparison goes through ic3CSRFUtils.equals, not String.equals.
        if (!ic3CSRFUtils.equals(sessionToken, requestToken)) {
            OlapLoggers.REQUEST.error("[GVI] CSRF: unexpected request token value for: " + request.toStringForCSRFError());
            return false;
        } else {
            return true;
        }
    }

    /**
     * A RuntimeException from processXyzRequest becomes an UNEXPECTED_ERROR response. The
     * announcement is attached on both the normal and the error path.
     */
    public GviResponse processGviRequest(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request) {
        // issue before processing the new query
        onBeforeProcessXyzRequest(requestContext, request);

        // process
        try {
            GviResponse reply = processXyzRequest(requestContext, request);
            attachSystemAnnouncement(requestContext, reply);
            return reply;
        } catch (RuntimeException unexpected) {
            GviResponse reply = createUnexpectedResponse(request, unexpected);
            attachSystemAnnouncement(requestContext, reply);
            return reply;
        }
    }

    /**
     * When there is no announcement, the response is left unchanged.
     */
    protected void attachSystemAnnouncement(IcCubeGviServerRequestContext requestContext, GviResponse response) {
        // system announcement
        String announcement = IcCubeAnnouncementUtils.getAnnouncement(requestContext.asRuntimeContext());
        if (announcement != null) {
            response.attachSystemAnnouncement(announcement);
        }
    }

    /**
     * Cancellation needs a timestamp, a window UID and a widget UID; if any of them is null, it is
     * skipped. Any runtime failure is only logged, so a failed cancel never stops the new request.
     */
    private void onBeforeProcessXyzRequest(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request) {
        // we try to cancel the previous active request(s) on the same window:widget UID
        try {
            GviQuery query = request.getExistingGviQuery();

            Long timestamp = query.getTimestamp();
            if (timestamp == null) {
                return;
            }

            String windowUid = query.getWindowUid();
            if (windowUid == null) {
                return;
            }
            String widgetUid = query.getWidgetUid();
            if (widgetUid == null) {
                return;
            }

            IcCubeServerSessionContext sessionContext = requestContext.getSessionContext();
            String sessionId = sessionContext.getSessionId();

            IcCubeRequestStatusManager requestStatusManager = requestContext.getRequestStatusManager();
            // The timestamp is passed along with the window and widget UIDs and the client UUID;
            // choosing which earlier requests count as previous is left to the status manager.
            requestStatusManager.autoCancelGviRequests(
                    query.getClientUUID(), sessionId, timestamp, windowUid, widgetUid);
        } catch (RuntimeException unexpected) {
            // ignore
            OlapLoggers.GVI_REQUEST.warn("unexpected error while cancelling a previous request", unexpected);
        }
    }

    /*
     * processor
     */

    @Override
    protected GviResponse createSuccessResponse(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request, IcCubeGviServerRequestReply reply) {
        // A reply without a response is reported as a CdProgrammingException instead of returning
        // null.
        GviResponse response = reply.getResponse();
        if (response == null) {
            throw new CdProgrammingException("internal error: reply inconsistency");
        }
        return response;
    }

    @Override
    protected GviResponse createCancelledResponse(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request, boolean onTimeout, @Nullable String extraInfo) {
        // onTimeout true gives TIMEOUT and false gives CANCELLED; extraInfo is passed to the
        // response as is.
        GviErrorCode errorCode = !onTimeout
                ? GviErrorCode.CANCELLED
                : GviErrorCode.TIMEOUT;
        return new GviGenericErrorResponse(new GviError(errorCode), extraInfo);
    }

    @Override
    protected GviResponse createExceptionResponseEx(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request, Throwable exception) {
        // Runtime and checked authorization exceptions map to ACCESS_NOT_AUTHORIZED, parser
        // exceptions map to PARSE_REQUEST_ERROR, and all other exceptions map to UNEXPECTED_ERROR
        // with their raw message.
        if (exception instanceof OlapRoleAuthorizationRuntimeException) {
            return createNotAuthorizedResponse(requestContext, request, (OlapRoleAuthorizationRuntimeException) exception);
        } else if (exception instanceof OlapRoleAuthorizationException) {
            return createNotAuthorizedResponse(requestContext, request, (OlapRoleAuthorizationException) exception);
        } else if (exception instanceof GviQueryParserException) {
            return createParserErrorResponse(requestContext, request, (GviQueryParserException) exception);
        } else {
            return createUnexpectedResponse(request, exception);
        }
    }

    /**
     * Overload for the runtime authorization exception. It logs the error and renders the error
     * message through the context's babylon service.
     */
    private GviResponse createNotAuthorizedResponse(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request, OlapRoleAuthorizationRuntimeException exception) {
        OlapLoggers.GVI_REQUEST.error(request.getLoggerInfo() + " : not authorized", exception);
        OlapBabylonService babylon = requestContext.getBabylonService();
        return new GviGenericErrorResponse(new GviError(GviErrorCode.ACCESS_NOT_AUTHORIZED, exception.getError().asMessage(babylon)));
    }

    /**
     * Same handling as the overload above, for the checked authorization exception.
     */
    private GviResponse createNotAuthorizedResponse(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request, OlapRoleAuthorizationException exception) {
        OlapLoggers.GVI_REQUEST.error(request.getLoggerInfo() + " : not authorized", exception);
        OlapBabylonService babylon = requestContext.getBabylonService();
        return new GviGenericErrorResponse(new GviError(GviErrorCode.ACCESS_NOT_AUTHORIZED, exception.getError().asMessage(babylon)));
    }

    private GviResponse createParserErrorResponse(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request, GviQueryParserException exception) {
        OlapLoggers.GVI_REQUEST.error(request.getLoggerInfo() + " : malformed request", exception);
        // The parser error message is rendered through the context's babylon service.
        OlapBabylonService babylon = requestContext.getBabylonService();
        return new GviGenericErrorResponse(new GviError(GviErrorCode.PARSE_REQUEST_ERROR, exception.getError().asMessage(babylon)));
    }

    /**
     * Needs no request context, so the catch in processGviRequest can call it too; the exception
     * message is used as is and may be null.
     */
    private GviResponse createUnexpectedResponse(IcCubeGviServerRequest request, Throwable unexpected) {
        OlapLoggers.GVI_REQUEST.error(request.getLoggerInfo() + " : unexpected processing error", unexpected);
        return new GviGenericErrorResponse(new GviError(GviErrorCode.UNEXPECTED_ERROR, unexpected.getMessage()));
    }

    @Override
    protected GviResponse createMissingReplyResponse(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request) {
        // Used when processing ended without a reply object; reported with UNEXPECTED_ERROR.
        return new GviGenericErrorResponse(new GviError(GviErrorCode.UNEXPECTED_ERROR, "unexpected missing request reply"));
    }
}
