/*
 * Tool validate_mdx_query only compiles an MDX statement against a named schema and reports
 * whether compilation produced an error. handle reads both required arguments, compiles the query
 * through OlapEngineMdxHelper under a random statement id, and maps the compiled result to one of
 * three answers: a localised error message with its location, a plain error message, or success.
 * The base class has already set a READ lock on the schema from the schema_name argument.
 */
package rallemex.iccube.server.request.processor.mcp.request;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorLocation;
import rallemex.common.exception.ICdException;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxHelper;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxStatementCompilationInfo;
import rallemex.iccube.olap.entity.result.OlapResErrorMdxStatementDataSet;
import rallemex.iccube.olap.entity.result.OlapResStatementDataSet;
import rallemex.iccube.server.request.processor.mcp.MCPToolHandler;
import rallemex.iccube.server.request.processor.mcp.MCPToolResponse;
import rallemex.iccube.server.request.processor.mcp.response.MCPToolMdxValidation;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.UUID;

public class MCPToolValidateMdxQuery extends MCPToolHandler {

    /**
     * Argument key for the query text; it is substituted into the input schema and read in handle.
     */
    public static final String ARG_MDX_QUERY = "mdx_query";

    public static McpServerFeatures.SyncToolSpecification SPEC = MCPToolHandler.tool(new MCPToolValidateMdxQuery());

    @Override
    public String name() {
        return "validate_mdx_query";
    }

    @Override
    public String description() {
        return "Validate an MDX query possibly returning some errors.";
    }

    @Override
    public String inputSchema() {
        // Both placeholders are replaced by the constants, which keeps the declared properties
        // aligned with the keys read in handle; both properties are required.
        return """
                {
                    "type": "object",
                    "required": [
                        "${schema_name}",
                        "${mdx_query}"
                    ],
                    "properties": {
                        "${schema_name}": {
                            "type": "string",
                            "description": "Schema name"
                        },
                        "${mdx_query}": {
                            "type": "string",
                            "description": "The MDX query to validate"
                        }
                    },
                    "additionalProperties": false
                }
                """.replace("${schema_name}", ARG_SCHEMA_NAME).replace("${mdx_query}", ARG_MDX_QUERY);
    }

    @Override
    protected MCPToolResponse handle(OlapEngineRequestContext context, McpSchema.CallToolRequest request) {
        final String schema = getStringArgument(request, ARG_SCHEMA_NAME);
        final String mdx = getStringArgument(request, ARG_MDX_QUERY);
        // we need to give an ID to this potentially error query
        final String mdxHash = UUID.randomUUID().toString();
        final OlapEngineMdxHelper mdxHelper = OlapEngineMdxHelper.create(context, null, null);
        final OlapEngineMdxStatementCompilationInfo compiledMdx = mdxHelper.compileMdxStatement(schema, mdx, mdxHash,null);
        final OlapResStatementDataSet compiledMdxResult = compiledMdx.getResult();
        // An error dataset yields the localised message and its location only when it carries an
        // exception with a CdError; if either of these is null, control falls through to the next
        // check.
        if (compiledMdxResult instanceof rallemex.iccube.olap.entity.result.OlapResErrorMdxStatementDataSet compiledMdxError) {
            final ICdException ex = compiledMdxError.getException();
            final CdError err = ex != null ? ex.getError() : null;
            final CdErrorLocation location = err != null ? err.getLocation() : null;
            if (err != null) {
                return MCPToolMdxValidation.error(err.asMessage(context.getBabylonService()), location);
            }
        }
        // Any other non-null result is reported through getErrorMessage with no location; for
        // example, an error dataset whose exception is null arrives here.
        if (compiledMdxResult != null) {
            return MCPToolMdxValidation.error(compiledMdxResult.getErrorMessage(), null);
        }
        // Success is returned only when the compiled result is null.
        return MCPToolMdxValidation.ok();
    }

}
