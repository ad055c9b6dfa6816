/*
 * Tool get_schema_definition takes a required schema name, loads that schema through the OLAP
 * engine for the caller's context, and returns its definition built by MCPToolSchemaDefinition.
 * Because the argument is present, the base class has already placed a READ lock on the same
 * schema before handle runs.
 */
package rallemex.iccube.server.request.processor.mcp.request;

import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.request.processor.mcp.MCPToolHandler;
import rallemex.iccube.server.request.processor.mcp.MCPToolResponse;
import rallemex.iccube.server.request.processor.mcp.response.MCPToolSchemaDefinition;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

public class MCPToolGetSchemaDefinition extends MCPToolHandler {

    public static McpServerFeatures.SyncToolSpecification SPEC = MCPToolHandler.tool(new MCPToolGetSchemaDefinition());

    @Override
    public String name() {
        return "get_schema_definition";
    }

    @Override
    public String description() {
        return "Retrieves the OLAP schema definition: dimensions, hierarchies, levels, cubes, measure groups, measures.";
    }

    @Override
    public String inputSchema() {
        // The placeholder is replaced with ARG_SCHEMA_NAME, so the declared property and the key
        // read in handle stay the same; the schema refuses extra properties.
        return """
                {
                    "type": "object",
                    "required": [
                        "${schema_name}"
                    ],
                    "properties": {
                        "${schema_name}": {
                            "type": "string",
                            "description": "Schema name"
                        }
                    },
                    "additionalProperties": false
                }
                """.replace("${schema_name}", ARG_SCHEMA_NAME);

    }

    @Override
    protected MCPToolResponse handle(OlapEngineRequestContext context, McpSchema.CallToolRequest request) {
        // Throws if the argument is missing or not a string, and the base class turns that into an
        // error result.
        final String schema = getStringArgument(request, ARG_SCHEMA_NAME);
        final OlapEngineComponent olapEngine = context.getOlapEngineComponent();
        // Requested in READ mode, which matches the lock mode set on the context by
        // createOlapEngineRequestContext.
        final OlapSchema loadedSchema = olapEngine.getAuthorizedSchema(context, IcCubeSchemaAccessLockMode.READ, schema);
        return MCPToolSchemaDefinition.create(context, schema, loadedSchema);
    }

}
