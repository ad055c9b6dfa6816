/*
 * Tool get_schema_names takes no arguments and returns the schema names that the engine reports as
 * authorized for the caller, wrapped in MCPToolSchemaNames. Because no schema_name argument is
 * given, the base class sets no schema lock on the context.
 */
package rallemex.iccube.server.request.processor.mcp.request;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.server.request.processor.mcp.MCPToolHandler;
import rallemex.iccube.server.request.processor.mcp.MCPToolResponse;
import rallemex.iccube.server.request.processor.mcp.response.MCPToolSchemaNames;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.List;

public class MCPToolGetSchemaNames extends MCPToolHandler {

    public static McpServerFeatures.SyncToolSpecification SPEC = MCPToolHandler.tool(new MCPToolGetSchemaNames());

    @Override
    public String name() {
        return "get_schema_names";
    }

    @Override
    public String description() {
        return "Retrieves the names of the OLAP schemas.";
    }

    @Override
    public String inputSchema() {
        // An empty object schema with additionalProperties false, so a call that carries any
        // argument does not match the declared input.
        return """
                {
                    "type": "object",
                    "additionalProperties": false
                }
                """;
    }

    @Override
    protected MCPToolResponse handle(OlapEngineRequestContext context, McpSchema.CallToolRequest request) {
        final OlapEngineComponent engine = context.getOlapEngineComponent();
        final OlapRoleApplicationPermissions applicationPermissions = context.getApplicationPermissions();
        final IOlapSchemasPermission schemasPermissions = context.getSchemasPermissions();
        final OlapRuntimeContext rContext = context.asRuntimeContext();
        // The application permissions, the schema permissions and the runtime view all come from
        // the same request context, whose permissions were resolved for the principal when the
        // context was built.
        final List<String> names = engine.getAllAuthorizedSchemaNames(rContext, applicationPermissions, schemasPermissions);
        return new MCPToolSchemaNames(names);
    }

}
