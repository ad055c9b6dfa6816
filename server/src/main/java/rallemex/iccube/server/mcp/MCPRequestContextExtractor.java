/*
 * Turns each MCP HTTP request into a transport context for the tools: the OLAP engine application
 * context, the HTTP session id and the principal held in that session. A filled context is
 * returned only when an existing session holds a principal under "icCube.principal". Otherwise the
 * result is McpTransportContext.EMPTY, so the tools receive none of these values.
 */
package rallemex.iccube.server.mcp;

import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

import io.modelcontextprotocol.common.McpTransportContext;
import io.modelcontextprotocol.server.McpTransportContextExtractor;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;

public class MCPRequestContextExtractor implements McpTransportContextExtractor<HttpServletRequest> {
  /**
   * Keys under which the three values are stored in the returned context.
   */
  public static final String APPLICATION_CONTEXT = "application_context";
  public static final String SESSION_ID = "sessionId";
  public static final String PRINCIPAL = "principal";

  @Override
  public McpTransportContext extract(final HttpServletRequest request) {
    final ServletContext servletContext = request.getServletContext();
    final OlapEngineApplicationContext applicationContext = IcCubeServerApplicationContext.getApplicationContext(servletContext).getOlapEngineApplicationContext();
    // Takes the first mcp-session-id header value or null. The Optional also covers getHeaders
    // returning null, and the value is used only in log messages.
    final String mcpSessionId = Optional.ofNullable(request.getHeaders("mcp-session-id")).filter(Enumeration::hasMoreElements).map(Enumeration::nextElement).orElse(null);

    // Passing false means extraction never creates a session. Requests without one fall through to
    // EMPTY.
    final HttpSession httpSession = request.getSession(false);
    final String httpSessionId = httpSession != null ? httpSession.getId() : null;

    OlapLoggers.MCP_REQUEST.debug("[MCP] [session:%s] [mcp-session:%s] request received %s %s".formatted(httpSessionId, mcpSessionId, request.getMethod(), request.getRequestURI()));

    if (httpSession != null) {
      // The attribute must be an OlapPrincipal, or the cast throws ClassCastException.
      final OlapPrincipal principal = (OlapPrincipal) httpSession.getAttribute("icCube.principal");

      if (principal != null) {
        OlapLoggers.MCP_REQUEST.debug("[MCP] [session:%s] [mcp-session:%s] extracted principal [%s] w/ role [%s]".formatted(httpSessionId, mcpSessionId, principal.getName(), principal.getRoleName()));
        // Map.of rejects null values. httpSessionId is non-null here because the session exists,
        // but applicationContext must also be non-null.
        return McpTransportContext.create(Map.of(APPLICATION_CONTEXT, applicationContext, SESSION_ID, httpSessionId, PRINCIPAL, principal));
      }
    }

    return McpTransportContext.EMPTY;
  }

}
