/*
 * Builds a synchronous MCP server on a streamable HTTP servlet transport. The endpoint comes from
 * the configuration's getUrlForMCP, and each request's context is built by
 * MCPRequestContextExtractor. The registered tools come from MCPTools.TOOLS, and tool inputs are
 * validated. The transport provider is exposed so the caller can mount it as a servlet, and
 * shutdownNow closes the server.
 */
package rallemex.iccube.server.mcp;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.ai.AIServlet;
import rallemex.iccube.server.request.processor.mcp.MCPTools;

import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.server.McpSyncServer;
import io.modelcontextprotocol.server.transport.HttpServletStreamableServerTransportProvider;
import io.modelcontextprotocol.spec.McpSchema;

public class MCPComponent {
  private final MCPComponentConfiguration configuration;
  private final AIServlet servlet;
  private final HttpServletStreamableServerTransportProvider transportProvider;
  private final McpSyncServer syncServer;

  public MCPComponent(final MCPComponentConfiguration configuration) {
    this.configuration = configuration;
    this.servlet = new AIServlet();

    this.transportProvider = HttpServletStreamableServerTransportProvider.builder()
        .mcpEndpoint(configuration.getUrlForMCP())
        .contextExtractor(new MCPRequestContextExtractor())
        .build();

    // The argument is the list-changed flag: tools are advertised, but without list-changed
    // notifications.
    final var capabilities = McpSchema.ServerCapabilities.builder()
        .tools(false)
        .build();

    this.syncServer = McpServer.sync(this.transportProvider)
        .validateToolInputs(true)
        .capabilities(capabilities)
        .tools(MCPTools.TOOLS)
        .build();
  }

  public MCPComponentConfiguration getConfiguration() {
    return this.configuration;
  }

  public HttpServletStreamableServerTransportProvider getTransportProvider() {
    return this.transportProvider;
  }

  /**
   * A RuntimeException from closeGracefully is logged and not rethrown, so the caller's shutdown
   * continues. The completion message is logged in both cases.
   */
  public void shutdownNow() {
    OlapLoggers.MCP.info("[MCP] MCP server shutdown");

    try {
      this.syncServer.closeGracefully();
    } catch (final RuntimeException ex) {
      OlapLoggers.MCP.warn("[MCP] MCP server shutdown error", ex);
    } finally {
      OlapLoggers.MCP.info("[MCP] MCP server shutdown : done");
    }
  }

}
