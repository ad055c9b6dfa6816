/*
 * Exercises the launched server end to end over real HTTP. Two servers are started once for all
 * tests from inline XML: one answers AI chats with the echo model, and one enforces CSRF with AI
 * turned off. Tests post GVI or doc requests and check the streamed NDJSON chunks, the error
 * bodies and the status codes, while two tests expect OlapConfigurationException from invalid
 * configurations. Helpers write each configuration to a temporary file and aim POST requests at
 * the port each server bound.
 */
package rallemex.iccube.server;

import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.server.configuration.ServerConfiguration;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the server as the launcher does, on a free port of 127.0.0.1, and sends it HTTP requests.
 */
class ServerLauncherTest {

    /**
     * This Accept type asks for the streamed reply, one JSON chunk per line. Requests sent without
     * it get a single JSON envelope instead, as badRequestsAnswerGviErrors shows.
     */
    private static final String NDJSON = "application/x-ndjson";

    /**
     * The chunk expected at the end of each streamed reply in these tests, including after an
     * error or a cancellation.
     */
    private static final String DONE = "{\"content\":\"\",\"type\":\"token\",\"done\":true}";

    /**
     * A minimal init chat with one table of one row and a question. The sign-in and CSRF tests
     * reuse it because only the authentication outcome matters there.
     */
    private static final String INIT = """
            {"query":"aiChatCompletion","uuid":"c1","configuration":{"schema":"Sales"},
             "chat":{"type":"init","tableName":"Sales by country","tableData":"France,10","question":"Who sells most?"}}""";

    private static Server chatServer;
    private static Server csrfServer;

    /**
     * port="0" lets each server bind a free port, which is read back later from its first
     * connector. The user norole has no role, which signInFailuresAnswerByProtocol relies on.
     */
    @BeforeAll
    static void start() throws Exception {
        chatServer = start("""
                <server port="0"><systemAnnouncement>maintenance at 6</systemAnnouncement>
                  <users><user name="demo" password="demo" role="admin"/><user name="norole" password="norole"/></users>
                  <aiConfiguration active="true"><echo active="true"><delayS>1</delayS><speedMS>5</speedMS></echo></aiConfiguration>
                </server>""");
        csrfServer = start("""
                <server port="0"><gvi withCSRF="true"/><users><user name="demo" password="demo" role="admin"/></users>
                  <aiConfiguration active="false"/></server>""");
    }

    @AfterAll
    static void stop() throws Exception {
        chatServer.stop();
        csrfServer.stop();
    }

    /**
     * The echo reply ends with the number of messages it received, which is 1 for init. The middle
     * token lines are joined before searching because a word can be split over chunks, so the
     * search looks for the fragments message-co and unt:1).
     */
    @Test
    void chatInitThenAskWithHistoryStreamTheEchoReply() throws Exception {
        List<String> init = post(chatServer, "/icCube/gvi", "demo:demo", INIT, NDJSON).body().lines().toList();
        assertTrue(init.getFirst().contains("\"chatType\":\"init\"") && init.getFirst().contains("Sales by country"), init.getFirst());
        assertEquals(DONE, init.getLast());
        String tokens = String.join("", init.subList(1, init.size() - 1));
        assertTrue(tokens.contains("message-co") && tokens.contains("unt:1)"), tokens);

        String ask = """
                {"query":"aiChatCompletion","uuid":"c1","configuration":{"schema":"Sales","systemPrompt":"Be brief."},
                 "chat":{"type":"ask","question":"And the least?","history":{"messages":[
                   {"role":"user","content":"Who sells most?"},{"role":"assistant","content":"France."}]}}}""";
        List<String> reply = post(chatServer, "/icCube/gvi", "demo:demo", ask, NDJSON).body().lines().toList();
        assertTrue(reply.getFirst().contains("\"content\":\"And the least?\""), reply.getFirst());
        // system prompt, two history messages, the question
        assertTrue(String.join("", reply).contains("unt:4)"), reply.toString());
    }

    /**
     * Both requests share window w and widget x in one session. The second one, with the larger
     * timestamp 2, must stop the first while it is still streaming.
     */
    @Test
    void newerRequestOfTheSameWidgetCancelsTheOlderOne() throws Exception {
        String body = """
                {"query":"aiChatCompletion","uuid":"c2","timestamp":%d,"windowUid":"w","widgetUid":"x","configuration":{"schema":"Sales"},
                 "chat":{"type":"ask","question":"q"}}""";
        // one session for both
        HttpClient client = client(new CookieManager());
        // An authenticated call comes first, so the cookie manager holds the session cookie that
        // both chat requests then send.
        client.send(request(chatServer, "/icCube/doc", "demo:demo", null, null).build(), HttpResponse.BodyHandlers.discarding());
        // ofLines reads lazily, so the older stream stays open while the newer request is sent.
        Iterator<String> older = client.send(request(chatServer, "/icCube/gvi", "demo:demo", body.formatted(1), NDJSON).build(),
                HttpResponse.BodyHandlers.ofLines()).body().iterator();
        // its meta chunk: the older request runs
        assertTrue(older.next().contains("\"chatType\":\"ask\""));
        List<String> newer = client.send(request(chatServer, "/icCube/gvi", "demo:demo", body.formatted(2), NDJSON).build(),
                HttpResponse.BodyHandlers.ofString()).body().lines().toList();
        List<String> cancelled = new ArrayList<>();
        older.forEachRemaining(cancelled::add);
        // cut short, it ends with the done chunk all the same and nothing after it
        assertEquals(DONE, cancelled.getLast());
        // cancelled lacks the meta line already read from older, hence the comparison with
        // newer.size() - 1: the older stream must be shorter than a full reply without its meta
        // line.
        assertTrue(cancelled.size() < newer.size() - 1, cancelled.toString());
        assertEquals(DONE, newer.getLast());
    }

    /**
     * Covers three failure paths. A body that is not JSON, sent without NDJSON, is answered as a
     * JSON envelope with version and status. An unknown query name, sent with NDJSON, is answered
     * as exactly one errorCode line. An unknown chat type passes parsing and fails inside the AI
     * chat.
     */
    @Test
    void badRequestsAnswerGviErrors() throws Exception {
        String malformed = post(chatServer, "/icCube/gvi", "demo:demo", "{\"query\":", null).body();
        assertTrue(malformed.startsWith("{\"version\":\"1\",\"status\":\"error\",\"error\":{\"code\":\"UNEXPECTED_ERROR\"")
                && malformed.contains("syntax error : malformed request body"), malformed);
        String unknown = post(chatServer, "/icCube/gvi", "demo:demo", "{\"query\":\"mdx\",\"uuid\":\"c1\"}", NDJSON).body();
        assertTrue(unknown.startsWith("{\"errorCode\":\"UNEXPECTED_ERROR\"") && unknown.contains("unknown query [mdx]")
                && unknown.lines().count() == 1, unknown);
        // a chat type the server does not know: the processed request also carries the announcement
        String badType = post(chatServer, "/icCube/gvi", "demo:demo", INIT.replace("\"init\"", "\"bogus\""), null).body();
        assertTrue(badType.contains("\"systemAnnouncement\":\"maintenance at 6\"") && badType.contains("\"code\":\"AI_CHAT_ERROR\""), badType);
    }

    /**
     * Authentication failures take the form of the protocol used. GVI answers 401 with a JSON
     * error code, while a doc request with no credentials gets plain text, served as text/html,
     * that names the user as n/a.
     */
    @Test
    void signInFailuresAnswerByProtocol() throws Exception {
        HttpResponse<String> gvi = post(chatServer, "/icCube/gvi", "demo:wrong", INIT, null);
        assertEquals(401, gvi.statusCode());
        assertTrue(gvi.body().contains("\"code\":\"NOT_AUTH_USER\""), gvi.body());
        HttpResponse<String> doc = client(null).send(request(chatServer, "/icCube/doc/x", null, null, null).build(), HttpResponse.BodyHandlers.ofString());
        assertTrue(doc.headers().firstValue("Content-Type").orElseThrow().startsWith("text/html"));
        assertEquals("The user [n/a] could not be authenticated (DOC).", doc.body());
        String noRole = post(chatServer, "/icCube/gvi", "norole:norole", INIT, null).body();
        assertTrue(noRole.contains("\"code\":\"NOT_AUTH_ROLE_MISSING\"") && noRole.contains("[norole]"), noRole);
    }

    /**
     * Runs on the CSRF server. The first request, with no token, is refused but receives the
     * session's token in the X-CSRF-Token header, and the cookie manager keeps that session for
     * the later calls.
     */
    @Test
    void csrfTokenOfTheSessionMustBeSentBack() throws Exception {
        HttpClient client = client(new CookieManager());
        HttpResponse<String> first = client.send(request(csrfServer, "/icCube/gvi", "demo:demo", INIT, NDJSON).build(), HttpResponse.BodyHandlers.ofString());
        String token = first.headers().firstValue("X-CSRF-Token").orElseThrow();
        assertTrue(first.body().contains("CSRF error"), first.body());
        // A token with an extra character and an empty token, each with a trailing space added,
        // are both refused. Only the exact token passes, after which the request reaches the AI
        // chat and fails only because AI is not active on this server.
        for (String sent : new String[]{token + "x", ""}) {
            String body = client.send(request(csrfServer, "/icCube/gvi", "demo:demo", INIT, NDJSON).header("X-CSRF-Token", sent + " ").build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            assertTrue(body.contains("CSRF error"), body);
        }
        String passed = client.send(request(csrfServer, "/icCube/gvi", "demo:demo", INIT, NDJSON).header("X-CSRF-Token", token).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(passed.contains("AI_CHAT_ERROR") && passed.contains("not activated"), passed);
    }

    /**
     * Each case pairs an aiConfiguration body with the error code start must raise: two active
     * models, no active model, and a gemini section without all of its required parts.
     */
    @Test
    void invalidAIConfigurationStopsTheStart() {
        String[][] cases = {
                {"<echo active=\"true\"/><ollama active=\"true\"><url>u</url><model>m</model></ollama>", "CONFIGURATION_AI_MODEL_MULTIPLE"},
                {"<echo active=\"false\"/>", "CONFIGURATION_AI_MODEL_MISSING"},
                {"<gemini active=\"true\"><model>m</model></gemini>", "CONFIGURATION_COMPONENT_IS_MISSING"},
        };
        for (String[] c : cases) {
            OlapConfigurationException ex = assertThrows(OlapConfigurationException.class,
                    () -> start("<server port=\"0\"><aiConfiguration active=\"true\">" + c[0] + "</aiConfiguration></server>"));
            assertEquals(c[1], ex.getError().getCode().getValue());
        }
    }

    @Test
    void missingConfigurationOrSchemaFileIsAConfigurationError() {
        // A configuration file that does not exist fails in ServerConfiguration.read itself. A
        // schema file that does not exist fails only when the server starts, with
        // CONFIGURATION_XML_ERROR.
        OlapConfigurationException configuration = assertThrows(OlapConfigurationException.class, () -> ServerConfiguration.read(Path.of("no-such.xml")));
        assertEquals("The configuration file [no-such.xml] could not be read : no-such.xml (No such file or directory)", configuration.getMessage());
        OlapConfigurationException schema = assertThrows(OlapConfigurationException.class,
                () -> start("<server port=\"0\"><schemas><schema>no-such-schema.xml</schema></schemas></server>"));
        assertEquals("CONFIGURATION_XML_ERROR", schema.getError().getCode().getValue());
        assertTrue(schema.getMessage().contains("no-such-schema.xml (No such file or directory)"), schema.getMessage());
    }

    /**
     * The temporary file is deleted in finally after read has parsed it and the launcher has
     * started, so nothing is left behind whether start succeeds or throws.
     */
    private static Server start(String xml) throws Exception {
        Path file = Files.createTempFile("server", ".xml");
        try {
            Files.writeString(file, xml);
            return ServerLauncher.start(ServerConfiguration.read(file));
        } finally {
            Files.delete(file);
        }
    }

    /**
     * Without a cookie manager the client keeps no cookies, so each post() call runs without a
     * session.
     */
    private static HttpClient client(CookieManager cookies) {
        return cookies != null ? HttpClient.newBuilder().cookieHandler(cookies).build() : HttpClient.newHttpClient();
    }

    /**
     * Every request is a POST, with an empty body when none is given. The port comes from the
     * first connector because port 0 is only fixed when the server binds. Credentials in
     * user:password form become a UTF-8 Base64 Basic header, and accept, when set, picks the reply
     * format.
     */
    private static HttpRequest.Builder request(Server server, String path, String credentials, String body, String accept) {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .POST(HttpRequest.BodyPublishers.ofString(body != null ? body : ""));
        if (credentials != null) {
            builder.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        if (accept != null) {
            builder.header("Accept", accept);
        }
        return builder;
    }

    private static HttpResponse<String> post(Server server, String path, String credentials, String body, String accept) throws Exception {
        return client(null).send(request(server, path, credentials, body, accept).build(), HttpResponse.BodyHandlers.ofString());
    }
}
