/*
 * Returns a list of schema names as the tool response payload, as given to the constructor.
 */
package rallemex.iccube.server.request.processor.mcp.response;

import rallemex.iccube.server.request.processor.mcp.MCPToolResponse;

import java.util.List;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class MCPToolSchemaNames implements MCPToolResponse {

  private final List<String> names;

  public MCPToolSchemaNames(List<String> names) {
    this.names = names;
  }

  @Override
  public Object payload() {
    return names;
  }
}
