/*
 * Adapts OLAP tool classes to the MCP synchronous server. Each subclass supplies a name, a
 * description and a JSON input schema, and tool wraps it into a specification whose call handler
 * is the subclass itself. On each call, apply builds an OLAP request context from the transport
 * context and the MCP session, passes it to the subclass's handle, serialises the returned payload
 * to JSON with Gson and returns it as a single text result. Any exception on that path is logged
 * and turned into an error result instead of being thrown.
 */
package rallemex.iccube.server.request.processor.mcp;

import com.google.gson.Gson;

import rallemex.common.xmla.CdXmlaCaller;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapEngineSessionContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;

import io.modelcontextprotocol.common.McpTransportContext;
import io.modelcontextprotocol.json.McpJsonDefaults;
import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.server.McpSyncServerExchange;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.List;
import java.util.function.BiFunction;

public abstract class MCPToolHandler implements BiFunction<McpSyncServerExchange, McpSchema.CallToolRequest, McpSchema.CallToolResult> {

    public static final String ARG_SCHEMA_NAME = "schema_name";

    /**
     * The handler object itself becomes the call handler, so apply runs for every call of this
     * tool.
     */
    public static McpServerFeatures.SyncToolSpecification tool(MCPToolHandler handler) {
        return McpServerFeatures.SyncToolSpecification.builder().tool(
                        McpSchema.Tool.builder(handler.name(), McpJsonDefaults.getMapper(), handler.inputSchema())
                                      .description(handler.description())
                                      .build())
                                                     .callHandler(handler)
                                                     .build();
    }

    public abstract String name();

    public abstract String description();

    public abstract String inputSchema();

    @Override
    public McpSchema.CallToolResult apply(McpSyncServerExchange exchange, McpSchema.CallToolRequest request) {
        try {
            // Context creation sits inside the try, so a missing transport value or a failed cast
            // also ends as an error result.
            final OlapEngineRequestContext context = createOlapEngineRequestContext(exchange, request);
            final MCPToolResponse result = handle(context, request);
            final String json = new Gson().toJson(result.payload());
            if (result.isError()) {
                return createToolResponseOnError(json);
            }
            return createToolResponse(json);
        } catch (Exception ex) {
            // Logs the MCP session id and tool name, then returns the exception message as plain
            // text, not JSON, flagged as an error.
            OlapLoggers.MCP_REQUEST.warn("[MCP] [mcp-session:%s] [tool:%s] error : %s ".formatted(
                    exchange.sessionId(), name(), ex.getMessage()), ex);
            return io.modelcontextprotocol.spec.McpSchema.CallToolResult.builder().content(
                    java.util.List.of(McpSchema.TextContent.builder("error : " + ex.getMessage()).build())).isError(
                    true).build();
        }
    }

    protected abstract MCPToolResponse handle(OlapEngineRequestContext context, McpSchema.CallToolRequest request);

    protected OlapEngineRequestContext createOlapEngineRequestContext(McpSyncServerExchange exchange, McpSchema.CallToolRequest request) {
        final McpTransportContext transportContext = exchange.transportContext();
        final String sessionId = exchange.sessionId();
        // These values are read under fixed keys, so whatever fills the transport context must
        // store them under exactly these names.
        final OlapEngineApplicationContext applicationContext = (OlapEngineApplicationContext) transportContext.get("application_context");
        final String httpSessionId = (String) transportContext.get("sessionId");
        final OlapPrincipal principal = (OlapPrincipal) transportContext.get("principal");
        // The principal is dereferenced here, so it must be present; otherwise the exception lands
        // in apply's catch.
        OlapLoggers.MCP_REQUEST.debug("[MCP] [session:%s] [mcp-session:%s] [tool:%s] started w/ principal [%s]".formatted(httpSessionId, sessionId,
                name(), principal.getRoleName()));
        final boolean sessionLess = false;
        // The session context is keyed by the MCP session id, while the HTTP session id is only
        // logged.
        final OlapEngineSessionContext sessionContext = new OlapEngineSessionContext(applicationContext, sessionLess, sessionId, principal);
        final OlapRequestId requestId = OlapRequestId.next(null);
        final OlapRolePermissions permissions = sessionContext.getUserPermissions(requestId);
        final OlapEngineRequestContext ctxt = new OlapEngineRequestContext(
                sessionContext, requestId, permissions, null,
                CdXmlaCaller.Generic, false, false);
        // Only calls that carry schema_name get a READ lock on that schema, so get_schema_names
        // runs with no lock. A non-string value fails this cast and becomes an error result.
        final String schema = (String) request.arguments().get(ARG_SCHEMA_NAME);
        if (schema != null) {
            ctxt.setSchemaAccessLock(IcCubeSchemaAccessLock.create(schema, IcCubeSchemaAccessLockMode.READ));
        }
        return ctxt;
    }

    protected McpSchema.CallToolResult createToolResponse(String json) {
        return McpSchema.CallToolResult.builder().content(
                java.util.List.of(McpSchema.TextContent.builder(json).build())).isError(false).build();
    }

    protected McpSchema.CallToolResult createToolResponseOnError(String json) {
        return McpSchema.CallToolResult.builder().content(
                java.util.List.of(McpSchema.TextContent.builder(json).build())).isError(true).build();
    }

    /**
     * Both failures throw, and apply reports them as an error result naming the tool and the
     * argument; for example, the number 3 given for schema_name gives a type mismatch with value
     * 3.
     */
    protected String getStringArgument(McpSchema.CallToolRequest request, String arg) {
        final Object val = request.arguments().get(arg);
        if (val instanceof String valueS) {
            return valueS;
        }
        if (val == null) {
            throw new RuntimeException("internal error : tool [%s] unexpected missing argument [%s]".formatted(name(), arg));
        }
        throw new RuntimeException("internal error : tool [%s] type mismatch for string argument [%s] [value:%s]".formatted(name(), arg, val));
    }

}
