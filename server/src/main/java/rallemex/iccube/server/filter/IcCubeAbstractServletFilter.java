/*
 * Base class for servlet filters. On init it takes the server application context from the servlet
 * context and keeps two things for subclasses: the runtime, and a message service for the engine
 * locale. Subclasses handle requests. They can map a servlet path to a protocol with setupProtocol
 * and report authentication or authorization failures through the reply methods. Each reply method
 * logs the failure and builds a GviError. It sends that error as a GVI response, or as an HTML
 * body for any other protocol. Until init runs, messages use the English service set in the
 * constructor.
 */
package rallemex.iccube.server.filter;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authorization.OlapMaxUserExceededException;
import rallemex.iccube.pub.authorization.OlapMissingRoleException;
import rallemex.iccube.pub.authorization.OlapPermissionsException;
import rallemex.iccube.pub.common.IOlapProtocol;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.gvi.request.common.GviGenericErrorResponse;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.Nullable;

public abstract class IcCubeAbstractServletFilter implements Filter {

  /**
   * Localizes error text sent to clients. It holds English until init replaces it with a service
   * for the engine locale.
   */
  protected OlapBabylonService babylon;
  /**
   * Null until init has run.
   */
  protected OlapRuntime runtime;

  protected IcCubeAbstractServletFilter() {
    babylon = OlapBabylonService.ENGLISH;
  }

  @Override
  public void init(final FilterConfig configuration) throws ServletException {
    final ServletContext servletContext = configuration.getServletContext();
    // The server must store its context under this attribute before filters are initialized.
    // Otherwise init throws a ServletException, and the container does not put the filter into
    // service.
    final IcCubeServerApplicationContext applicationContext = (IcCubeServerApplicationContext)
      servletContext.getAttribute("icCubeServer.applicationContext");
    if (applicationContext == null) {
      throw new ServletException("icCube internal error (missing application context).");
    }
    babylon = new OlapBabylonService(applicationContext.getOlapEngineLocale());
    runtime = applicationContext.getRuntime();
    // Called last, after babylon and runtime are set, so subclass setup can use both.
    doInit(applicationContext, configuration);
  }

  /**
   * Empty by default; subclasses override it to read their own settings or context.
   */
  protected void doInit(final IcCubeServerApplicationContext applicationContext,
                        final FilterConfig configuration) throws ServletException {
  }

  /**
   * Matches the servlet path against fixed prefixes in order, and the first match wins. Only
   * prefixes are tested, so "/icCube/reports" gives DOC and "/icCube/gvi/x" gives GVI. A null,
   * blank or unmatched path gives NA.
   */
  protected static IOlapProtocol setupProtocol(final HttpServletRequest request) {
    final String servletPath = request.getServletPath();
    if (CdStringUtils.isNotNullAndNotBlank(servletPath)) {
      if (servletPath.startsWith("/icCube/service.gwt")) {
        return IOlapProtocol.GWT;
      }
      if (servletPath.startsWith("/icCube/xmla")) {
        return IOlapProtocol.XMLA;
      }
      if (servletPath.startsWith("/icCube/gvi")) {
        return IOlapProtocol.GVI;
      }
      if (servletPath.startsWith("/icCube/doc") || servletPath.startsWith("/icCube/report")) {
        return IOlapProtocol.DOC;
      }
      if (servletPath.startsWith("/icCube/console") || servletPath.startsWith("/icCube/ux-api")) {
        return IOlapProtocol.UX_API;
      }
      if (servletPath.startsWith("/icCube/api")) {
        return IOlapProtocol.REST_API;
      }
      if (servletPath.startsWith("/icCube/ai")) {
        return IOlapProtocol.AI;
      }
    }
    return IOlapProtocol.NA;
  }

  /**
   * Reports a failed login when no user is known. The log gets the protocol and any details, while
   * the client gets NOT_AUTH_USER with "n/a" as the user name.
   */
  protected void replyAuthenticationFailed(final HttpServletRequest request,
                                           final HttpServletResponse response,
                                           final IOlapProtocol protocol,
                                           final @Nullable String details)
    throws IOException {
    // With null details the log line ends after the protocol tag. Otherwise the details follow
    // after one space.
    OlapLoggers.AUTHENTICATION.error("[auth] authentication failed [" + protocol + "]" + (details != null ? ' ' + details : ""));
    final GviError error = new GviError(GviErrorCode.NOT_AUTH_USER, "n/a", protocol);
    // Only GVI gets a structured error response. Every other protocol, NA included, gets the
    // localized message as an HTML page.
    switch (protocol) {
      case GVI -> replyNotAuthGvi(request, response, "n/a", error);
      default -> replyForbiddenPage(response, error.asMessage(babylon));
    }
  }

  /**
   * Dispatches on the exception subtype. Missing-role and max-user exceptions get their own codes
   * and localized messages. Any other permissions exception falls back to NOT_AUTH_USER with the
   * exception's user name.
   */
  protected void replyNotAuthPermsError(final HttpServletRequest request,
                                        final HttpServletResponse response,
                                        final IOlapProtocol protocol,
                                        final OlapPermissionsException ex) throws IOException {
    if (ex instanceof OlapMissingRoleException) {
      replyNotAuthMissingRole(request, response, protocol, (OlapMissingRoleException) ex);
      return;
    }
    if (ex instanceof OlapMaxUserExceededException) {
      replyNotAuthMaxUserExceeded(request, response, protocol, (OlapMaxUserExceededException) ex);
      return;
    }
    OlapLoggers.AUTHENTICATION.error("[auth] authentication failed [" + protocol + "] permissions error", ex);
    final GviError error = new GviError(GviErrorCode.NOT_AUTH_USER, ex.getUserName(), protocol);
    switch (protocol) {
      case GVI -> replyNotAuthGvi(request, response, ex.getUserName(), error);
      default -> replyForbiddenPage(response, error.asMessage(babylon));
    }
  }

  /**
   * Sends NOT_AUTH_ROLE_MISSING and attaches the exception's message, localized with babylon.
   */
  protected void replyNotAuthMissingRole(final HttpServletRequest request,
                                         final HttpServletResponse response,
                                         final IOlapProtocol protocol,
                                         final OlapMissingRoleException ex) throws IOException {
    OlapLoggers.AUTHENTICATION.error("[auth] authorization failed [" + protocol + "] missing role", ex);
    final GviError error = new GviError(GviErrorCode.NOT_AUTH_ROLE_MISSING, ex.getUserName(), protocol, ex.getLocalizedMessage(babylon));
    switch (protocol) {
      case GVI -> replyNotAuthGvi(request, response, ex.getUserName(), error);
      default -> replyForbiddenPage(response, error.asMessage(babylon));
    }
  }

  /**
   * Sends NOT_AUTH_ROLE_USER_COUNT and attaches the exception's message, localized with babylon.
   */
  protected void replyNotAuthMaxUserExceeded(final HttpServletRequest request,
                                             final HttpServletResponse response,
                                             final IOlapProtocol protocol,
                                             final OlapMaxUserExceededException ex) throws IOException {
    OlapLoggers.AUTHENTICATION.error("[auth] authorization failed [" + protocol + "] max. user exceeded", ex);
    final GviError error = new GviError(GviErrorCode.NOT_AUTH_ROLE_USER_COUNT, ex.getUserName(), protocol, ex.getLocalizedMessage(babylon));
    switch (protocol) {
      case GVI -> replyNotAuthGvi(request, response, ex.getUserName(), error);
      default -> replyForbiddenPage(response, error.asMessage(babylon));
    }
  }

  protected void replyNotAuthGvi(final HttpServletRequest request,
                                 final HttpServletResponse response,
                                 final @Nullable String username,
                                 final GviError error)
    throws IOException {

    //we need to log it in english
    final OlapBabylonService englishBabylon = OlapBabylonService.ENGLISH;
    OlapLoggers.AUTHENTICATION.warn("[auth] authentication failed [GVI] (user:" + username + ") - " + error.asFullMessage(englishBabylon));

    // The client still gets the text localized with babylon; only the log line above uses English.
    final GviResponse result = new GviGenericErrorResponse(error);
    result.writeResponse(request, response, babylon);
  }

  /**
   * A GVI reply through the container's error mechanism. It escapes the localized message for HTML
   * and sends it with a 403 status via sendError.
   */
  protected void replyNotAuthGviEx(final HttpServletResponse response, final GviError error) throws IOException {
    final String message = error.asMessage(babylon);
    final String escaped = StringEscapeUtils.escapeHtml4(message);
    response.sendError(HttpServletResponse.SC_FORBIDDEN, escaped);
  }

  /**
   * Sets text/html and writes the message as the body without setting a status. The flush commits
   * the response.
   */
  protected void replyForbiddenPage(final HttpServletResponse response, final String message)
    throws IOException {
    response.setContentType("text/html");
    final Writer out = response.getWriter();
    out.write(message);
    out.flush();
  }
}
