/*
 * Result of a tool's handle: a payload serialised to JSON, flagged as an error only when isError
 * is overridden.
 */
package rallemex.iccube.server.request.processor.mcp;

public interface MCPToolResponse {

    default boolean isError() {
        return false;
    }

    Object payload();

}
