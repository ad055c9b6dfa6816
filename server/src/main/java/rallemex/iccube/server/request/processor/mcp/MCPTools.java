/*
 * Collects the specifications of the three tools to register; reading TOOLS initialises each tool
 * class, which builds its specification from a new handler instance.
 */
package rallemex.iccube.server.request.processor.mcp;

import rallemex.iccube.server.request.processor.mcp.request.MCPToolGetSchemaDefinition;
import rallemex.iccube.server.request.processor.mcp.request.MCPToolGetSchemaNames;
import rallemex.iccube.server.request.processor.mcp.request.MCPToolValidateMdxQuery;

import io.modelcontextprotocol.server.McpServerFeatures;

public abstract class MCPTools {

    public static McpServerFeatures.SyncToolSpecification[] TOOLS = {
            MCPToolGetSchemaNames.SPEC,
            MCPToolGetSchemaDefinition.SPEC,
            MCPToolValidateMdxQuery.SPEC};

}
