/*
 * Runs the Gemini and Ollama chat models and the AI request forwarding against a local Python
 * process that answers as an LLM API and echoes forwarded requests. The process starts once with
 * port 0 and key k1 and prints a line ending with its port. Three servers are then started: Gemini
 * with the right key, Gemini with key k2 forwarding to a closed port, and Ollama. Tests send GVI
 * chats or forwarded calls with a fixed Basic header and compare the replies line by line.
 */
package rallemex.iccube.server.ai;

import rallemex.iccube.server.ServerLauncher;
import rallemex.iccube.server.configuration.ServerConfiguration;
import rallemex.iccube.server.request.processor.ai.AIRequestProcessor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Gemini and Ollama chats and the AI forwarding against the LLM stand-in (stubs/), both on
 * free ports of 127.0.0.1.
 */
class AIStandInTest {

    private static final String ASK = """
            {"query":"aiChatCompletion","uuid":"c1","configuration":{"schema":"Sales"},"chat":{"type":"ask","question":"Who sells most?"}}""";

    /**
     * The token chunks expected after the meta line for the ask question, whichever model answers;
     * both chat tests compare against this same text.
     */
    private static final String TOKENS = """
            {"content":"You ","type":"token","done":false}
            {"content":"said: ","type":"token","done":false}
            {"content":"Who ","type":"token","done":false}
            {"content":"sells ","type":"token","done":false}
            {"content":"most?","type":"token","done":false}
            {"content":"","type":"token","done":true}""";

    private static Process standIn;
    private static String standInUrl;
    private static Server gemini;
    private static Server badKey;
    private static Server ollama;

    @BeforeAll
    static void start() throws Exception {
        standIn = new ProcessBuilder("python3", "../stubs/llm_stand_in.py", "0", "k1").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
        standInUrl = "http://127.0.0.1:" + line.substring(line.lastIndexOf(':') + 1);
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port with no listener, so
        // forwarding from badKey cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Each start gets a forwarding target and a model section. Only badKey forwards to the
        // closed port, while its model still calls the process, but with the wrong key.
        gemini = start(standInUrl, "<gemini active=\"true\"><host>" + standInUrl + "</host><apiKey>k1</apiKey><model>m</model></gemini>");
        badKey = start("http://127.0.0.1:" + closedPort,
                "<gemini active=\"true\"><host>" + standInUrl + "</host><apiKey>k2</apiKey><model>m</model></gemini>");
        ollama = start(standInUrl, "<ollama active=\"true\"><url>" + standInUrl + "</url><model>llama3</model></ollama>");
    }

    @AfterAll
    static void stop() throws Exception {
        gemini.stop();
        badKey.stop();
        ollama.stop();
        standIn.destroy();
    }

    /**
     * The bad key produces exactly three lines: the meta chunk, an error chunk carrying the API's
     * message and status, and the final done chunk.
     */
    @Test
    void geminiChatStreamsTheTokensAndABadKeyTheErrorChunkThenDone() throws Exception {
        List<String> reply = send(gemini, "POST", "/icCube/gvi", ASK).body().lines().toList();
        assertTrue(reply.getFirst().contains("\"type\":\"meta\""), reply.getFirst());
        assertEquals(TOKENS, String.join("\n", reply.subList(1, reply.size())));

        List<String> error = send(badKey, "POST", "/icCube/gvi", ASK).body().lines().toList();
        assertEquals(3, error.size(), error.toString());
        assertTrue(error.get(1).startsWith("{\"errorCode\":\"AI_CHAT_ERROR\"")
                && error.get(1).contains("API key not valid. Please pass a valid API key. [400] [INVALID_ARGUMENT]"), error.get(1));
        assertEquals("{\"content\":\"\",\"type\":\"token\",\"done\":true}", error.getLast());
    }

    @Test
    void ollamaChatStreamsTheTokens() throws Exception {
        List<String> reply = send(ollama, "POST", "/icCube/gvi", ASK).body().lines().toList();
        assertEquals(TOKENS, String.join("\n", reply.subList(1, reply.size())));
    }

    @Test
    void forwardingCopiesRequestAndReplyLessHopByHopHeaders() throws Exception {
        // The server's ai prefix is removed: a PUT to .../ai/v1/things/7?x=1&y=two arrives as path
        // /v1/things/7 with query x=1&y=two, and the echoed headers show that X-Custom was passed
        // on.
        HttpResponse<String> echo = send(gemini, "PUT", "/icCube/ai/v1/things/7?x=1&y=two", "hello body");
        assertEquals(200, echo.statusCode());
        assertEquals("echo", echo.headers().firstValue("X-Stand-In").orElseThrow());
        String body = echo.body();
        assertTrue(body.startsWith("{\"method\": \"PUT\", \"path\": \"/v1/things/7\", \"query\": \"x=1&y=two\"")
                && body.contains("\"X-Custom\": \"a\"") && body.endsWith("\"body\": \"hello body\"}"), body);
        // the client's own upgrade request is hop-by-hop
        assertFalse(body.contains("Upgrade"), body);

        // another status, with a streamed body
        HttpResponse<String> error = send(gemini, "POST", "/icCube/ai/v1beta/models/m:streamGenerateContent?alt=sse", "{}");
        // A 400 from the target is passed through with its status and body rather than being
        // turned into a server error.
        assertEquals(400, error.statusCode());
        assertTrue(error.body().contains("\"status\": \"INVALID_ARGUMENT\""), error.body());
    }

    @Test
    void nothingIsForwardedWithoutSessionNorToAnUnreachableServer() throws Exception {
        // With the target port closed, the forwarder answers 502 with an empty body.
        HttpResponse<String> unreachable = send(badKey, "GET", "/icCube/ai/v1/x", "");
        assertEquals(502, unreachable.statusCode());
        assertEquals("", unreachable.body());

        // any use of the HTTP exchange beyond the session check fails the test
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getSession" -> null;
                    case "getRequestURI" -> "/icCube/ai/v1/x";
                    default -> throw new AssertionError(method.getName());
                });
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HttpServletResponse.class},
                (proxy, method, args) -> {
                    throw new AssertionError(method.getName());
                });
        // Nothing is asserted after the call. The test passes if processAIRequest returns having
        // called only getSession, which answers null for no session, and getRequestURI.
        new AIRequestProcessor(new AIComponentConfiguration(), null, null).processAIRequest(request, response);
    }

    /**
     * Forwarding is configured with timeoutS 5 and the admin user demo, and the file is deleted
     * once the launcher has started.
     */
    private static Server start(String forwardTo, String model) throws Exception {
        Path file = Files.createTempFile("server", ".xml");
        try {
            Files.writeString(file, "<server port=\"0\"><aiForwarding server=\"" + forwardTo + "\" timeoutS=\"5\"/>"
                    + "<users><user name=\"demo\" password=\"demo\" role=\"admin\"/></users>"
                    + "<aiConfiguration active=\"true\">" + model + "</aiConfiguration></server>");
            return ServerLauncher.start(ServerConfiguration.read(file));
        } finally {
            Files.delete(file);
        }
    }

    /**
     * The client is closed after each call by try-with-resources. X-Custom is sent on every
     * request so the forwarding test can find it in the echo.
     */
    private static HttpResponse<String> send(Server server, String method, String path, String body) throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .method(method, HttpRequest.BodyPublishers.ofString(body))
                .header("Authorization", "Basic ZGVtbzpkZW1v")
                .header("X-Custom", "a")
                .build();
        try (HttpClient client = HttpClient.newHttpClient()) {
            return client.send(request, HttpResponse.BodyHandlers.ofString());
        }
    }
}
