/*
 * Wraps the outcome of an MDX validation as a tool response, either a fixed success sentence or an
 * error message with an optional line position. Instances come only from the ok and error
 * factories, which fill the success side or the error side and leave the other null; isError and
 * payload read that split.
 */
package rallemex.iccube.server.request.processor.mcp.response;

import rallemex.common.exception.CdErrorLocation;
import rallemex.iccube.server.request.processor.mcp.MCPToolResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class MCPToolMdxValidation implements MCPToolResponse {

  private final @Nullable String success;
  private final @Nullable String error;
  private final @Nullable Location location;

  private MCPToolMdxValidation(String success) {
    this.success = success;
    this.error = null;
    this.location = null;
  }

  private MCPToolMdxValidation(String error, @Nullable Location location) {
    this.success = null;
    this.error = error;
    this.location = location;
  }

  public static MCPToolMdxValidation ok() {
    return new MCPToolMdxValidation("The MDX is valid.");
  }

  public static MCPToolMdxValidation error(
      String error,
      @Nullable CdErrorLocation location
  ) {
    // Only the line number of the CdErrorLocation is kept; with no location the error payload
    // carries a null "location" entry.
    return new MCPToolMdxValidation(error, location != null ? new Location(location.lineNumber()) : null);
  }

  @Override
  public boolean isError() {
    return error != null;
  }

  @Override
  public Object payload() {
    // A HashMap is used for the error case because it accepts the null location, which Map.of
    // would reject. The empty map is reached only when error was called with a null message.
    if (success != null) {
      return success;
    } else if (error != null) {
      Map<String, Object> response = new HashMap<>();
      response.put("error", error);
      response.put("location", location);
      return response;
    } else {
      return Collections.emptyMap();
    }
  }

  private record Location(
      int line_number
  ) {
  }
}
