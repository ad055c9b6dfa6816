/*
 * Starts the server from the shipped server.xml and sales schema, read from the working directory,
 * and talks to its MCP endpoint as a client would. An initialize call opens a session whose id is
 * reused by every later call, and tools are invoked through JSON-RPC tools/call. Other tests start
 * servers from inline XML to check how the mcp section's url and filter are normalised or
 * rejected, and that a schema naming an unknown dimension stops the start.
 */
package rallemex.iccube.server.mcp;

import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.server.ServerLauncher;
import rallemex.iccube.server.configuration.ServerConfiguration;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The MCP tools over streamable HTTP (JSON-RPC), on the shipped configuration and schema served on
 * a free port, as an MCP client calls them.
 */
class MCPComponentTest {

    private static Server server;
    private static String sessionId;

    @BeforeAll
    static void start() throws Exception {
        // The shipped port 8282 becomes 0 for a free port, and the schema file name becomes an
        // absolute path so it is found wherever the configuration is read from. read() writes the
        // result to a temporary file.
        String shipped = Files.readString(Path.of("server.xml")).replace("port=\"8282\"", "port=\"0\"")
                .replace(">sales-schema.xml<", ">" + Path.of("sales-schema.xml").toAbsolutePath() + "<");
        server = ServerLauncher.start(read(shipped));
        // The session id comes back in the Mcp-Session-Id header. The initialized notification has
        // no id, so it is acknowledged with 202 and no result.
        HttpResponse<String> init = post("demo:demo", null, """
                {"jsonrpc":"2.0","id":1,"method":"initialize","params":{"protocolVersion":"2025-06-18","capabilities":{},
                 "clientInfo":{"name":"test","version":"1"}}}""");
        sessionId = init.headers().firstValue("Mcp-Session-Id").orElseThrow();
        assertEquals(202, post("demo:demo", sessionId, "{\"jsonrpc\":\"2.0\",\"method\":\"notifications/initialized\"}").statusCode());
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /**
     * JSON is compared by parsing both sides where key order or spacing could differ. A schema
     * name that does not exist gives an empty definition rather than an error.
     */
    @Test
    void toolsListAndDescribeTheShippedSchemaAndValidateMdx() throws Exception {
        String tools = rpc("tools/list", "{}").toString();
        assertTrue(tools.contains("get_schema_names") && tools.contains("get_schema_definition") && tools.contains("validate_mdx_query"), tools);

        assertEquals("[\"Sales\"]", text(call("get_schema_names", Map.of())));
        String definition = text(call("get_schema_definition", Map.of("schema_name", "Sales")));
        assertTrue(definition.contains("{\"name\":\"Country\",\"unique_name\":\"[Customers].[Geography].[Country]\"}"), definition);
        assertTrue(definition.contains("{\"name\":\"Budget\",\"dimension_names\":[\"Time\"],\"measures\":[{\"name\":\"Budget\",\"unique_name\":\"[Measures].[Budget]\",\"aggregation\":\"SUM\"}]}"), definition);
        assertTrue(definition.contains("\"aggregation\":\"DISTINCT_COUNT\""), definition);
        assertTrue(definition.contains("{\"name\":\"Rest of the World\",\"unique_name\":\"[Customers].[Geography].[Continent].[Rest of the World]\",\"is_measure\":false}"), definition);
        assertEquals(JsonParser.parseString("{\"name\":\"Unknown\",\"dimensions\":[],\"cubes\":[]}"),
                JsonParser.parseString(text(call("get_schema_definition", Map.of("schema_name", "Unknown")))));

        // This query names a cube that exists. In the next one [Sale] does not, and the error is
        // placed on line_number 2 because FROM starts the second line of the query text.
        JsonObject valid = call("validate_mdx_query", Map.of("schema_name", "Sales", "mdx_query",
                "SELECT [Measures].[Average Price] ON 0, [Customers].[Geography].[Country].members ON 1\nFROM [Sales] WHERE [Time].[Calendar].[Year].&[2024]"));
        assertEquals("\"The MDX is valid.\"", text(valid));
        JsonObject badCube = call("validate_mdx_query", Map.of("schema_name", "Sales", "mdx_query", "SELECT [Measures].[Amount] ON 0\nFROM [Sale]"));
        assertTrue(badCube.get("isError").getAsBoolean());
        assertEquals(JsonParser.parseString("{\"location\":{\"line_number\":2},\"error\":\"The cube [Sale] does not exist in the schema [Sales].\"}"),
                JsonParser.parseString(text(badCube)));
    }

    /**
     * A call without mdx_query answers a tool error naming it. A request without credentials gets
     * 401 and no tool list, even with a valid session id.
     */
    @Test
    void missingArgumentOrCredentialsAreRefused() throws Exception {
        JsonObject missing = call("validate_mdx_query", Map.of("schema_name", "Sales"));
        assertTrue(missing.get("isError").getAsBoolean() && text(missing).contains("mdx_query"), missing.toString());
        HttpResponse<String> anonymous = post(null, sessionId, "{\"jsonrpc\":\"2.0\",\"id\":9,\"method\":\"tools/list\"}");
        assertEquals(401, anonymous.statusCode());
        assertTrue(!anonymous.body().contains("get_schema_names"), anonymous.body());
    }

    @Test
    void urlFormsAndInvalidConfigurations() throws Exception {
        for (String url : new String[]{"/mcp", " /mcp/ ", "/mcp/*"}) {
            MCPComponentConfiguration mcp = read("<server port=\"0\"><mcp><url>" + url + "</url><filter>basic</filter></mcp></server>").getMCPConfiguration();
            assertEquals("/mcp", mcp.getUrlForMCP(), url);
            assertEquals("/mcp/*", mcp.getUrlForServlet(), url);
        }
        // an inactive section needs neither url nor filter
        read("<server port=\"0\"><mcp active=\"false\"/></server>").getMCPConfiguration().validate();
        // Each entry pairs an mcp section with text the start error must contain: a missing or
        // blank url, a missing or blank filter, and an unknown filter name. A section without an
        // active attribute is checked as active.
        Map<String, String> invalid = Map.of(
                "<mcp><filter>basic</filter></mcp>", "[url]",
                "<mcp active=\"true\"><url> </url><filter>basic</filter></mcp>", "[url]",
                "<mcp><url>/mcp</url></mcp>", "[MCP authentication filter]",
                "<mcp><url>/mcp</url><filter>basic</filter><filter> </filter></mcp>", "[MCP authentication filter]",
                "<mcp><url>/mcp</url><filter>kerberos</filter></mcp>", "Unknown sign-in filter [kerberos] in the mcp section.");
        for (Map.Entry<String, String> configuration : invalid.entrySet()) {
            ServerConfiguration read = read("<server port=\"0\">" + configuration.getKey() + "</server>");
            // start(...).stop() stops a server that did start, so a case that starts fails through
            // assertThrows without leaving a server running.
            OlapConfigurationException ex = assertThrows(OlapConfigurationException.class, () -> ServerLauncher.start(read).stop());
            assertTrue(ex.getMessage().contains(configuration.getValue()), configuration.getKey() + " : " + ex.getMessage());
        }
        Path schema = Files.createTempFile("schema", ".xml");
        // A measure group refers to the dimension Time, which the schema never declares, so the
        // start must stop with a message naming the schema file.
        Files.writeString(schema, "<schema name=\"S\"><cube name=\"C\"><measureGroup name=\"G\"><dimension>Time</dimension></measureGroup></cube></schema>");
        ServerConfiguration unknownDimension = read("<server port=\"0\"><schemas><schema>" + schema + "</schema></schemas></server>");
        OlapConfigurationException ex = assertThrows(OlapConfigurationException.class, () -> ServerLauncher.start(unknownDimension).stop());
        assertTrue(ex.getMessage().contains("Unknown dimension [Time] in " + schema), ex.getMessage());
        Files.delete(schema);
    }

    /**
     * The configuration is parsed before the temporary file is deleted, and the tests use only the
     * parsed result.
     */
    private static ServerConfiguration read(String xml) throws Exception {
        Path file = Files.createTempFile("server", ".xml");
        try {
            Files.writeString(file, xml);
            return ServerConfiguration.read(file);
        } finally {
            Files.delete(file);
        }
    }

    /**
     * Turns a tool name and string arguments into tools/call params; for example, get_schema_names
     * with no arguments gives {"name":"get_schema_names","arguments":{}}.
     */
    private static JsonObject call(String tool, Map<String, String> arguments) throws Exception {
        JsonObject params = new JsonObject();
        params.addProperty("name", tool);
        JsonObject args = new JsonObject();
        arguments.forEach(args::addProperty);
        params.add("arguments", args);
        return rpc("tools/call", params.toString());
    }

    /**
     * Reads the text of the first content item, where these tools put their JSON or their message.
     */
    private static String text(JsonObject result) {
        return result.getAsJsonArray("content").get(0).getAsJsonObject().get("text").getAsString();
    }

    /**
     * The result of a JSON-RPC request; the reply is JSON or a server-sent event holding it.
     */
    private static JsonObject rpc(String method, String params) throws Exception {
        // Every call uses id 2. A reply sent as a server-sent event is unwrapped from its first
        // data: line; otherwise the whole body is parsed.
        String body = post("demo:demo", sessionId, "{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"" + method + "\",\"params\":" + params + "}").body();
        String json = body.lines().filter(line -> line.startsWith("data:")).map(line -> line.substring(5)).findFirst().orElse(body);
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("result");
    }

    private static HttpResponse<String> post(String credentials, String session, String body) throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        // Streamable HTTP expects both JSON and event-stream in Accept, and the server may answer
        // in either.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/mcp"))
                .header("Content-Type", "application/json").header("Accept", "application/json, text/event-stream")
                .POST(HttpRequest.BodyPublishers.ofString(body));
        if (credentials != null) {
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes()));
        }
        // The session header is left out only for the initialize call, which creates the session.
        if (session != null) {
            request.header("Mcp-Session-Id", session);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
