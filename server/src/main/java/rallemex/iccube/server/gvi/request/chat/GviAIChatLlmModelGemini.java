/*
 * Sends chat messages to the Gemini streaming endpoint with plain java.net.http instead of a
 * langchain4j model, but reports through the same StreamingResponseHandler callbacks as the other
 * chat models. ask copies the configuration into a GeminiModel and returns a
 * GviAIChatStreamResponse whose generator calls GeminiModel.generate. generate converts the
 * messages into a GenerateRequestBody, posts it as JSON and reads the server-sent-event reply line
 * by line on its own thread. Each data line is parsed into GenerateContentResponse and its text is
 * passed to onNext, and the joined text is passed to onComplete. A non-200 reply is parsed into
 * GenerateErrorResponse, with the status code and getReasonPhrase as fallback, and reported
 * through onError.
 */
package rallemex.iccube.server.gvi.request.chat;

import com.google.gson.Gson;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.configuration.ai.IcCubeGeminiConfiguration;

import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.model.StreamingResponseHandler;
import dev.langchain4j.model.output.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GviAIChatLlmModelGemini extends GviAIChatLlmModel {

    private final IcCubeGeminiConfiguration gemini;

    public GviAIChatLlmModelGemini(IcCubeGeminiConfiguration gemini) {
        this.gemini = gemini;
    }

    @Override
    public GviAIChatStreamResponse ask(GviAIConfiguration request, List<ChatMessage> messages) {
        String host = gemini.getHost();
        String apiKey = gemini.getApiKey();
        // getRequestTimeoutS is a count of seconds; the resulting Duration is set on the HTTP
        // request in GeminiModel.
        Duration timeout = Duration.ofSeconds(gemini.getRequestTimeoutS());
        // The model name is resolved from the Gemini configuration and this request by the
        // inherited resolveLlmName.
        String modelName = resolveLlmName(gemini, request);

        GeminiModel model = new GeminiModel(host, apiKey, timeout, modelName);
        // No HTTP call is made here: it starts only when GviAIChatStreamResponse invokes this
        // generator, after it has written the meta chunk.
        return new GviAIChatStreamResponse(handler -> {
            model.generate(messages, handler);
        });
    }

    /**
     * Holds immutable connection settings; each generate call runs one streaming request.
     */
    static class GeminiModel {

        /**
         * Null selects the public Google endpoint in generate.
         */
        private final @Nullable String host;
        private final String apiKey;
        private final Duration timeout;
        private final String modelName;

        public GeminiModel(@Nullable String host, String apiKey, Duration timeout, String modelName) {
            this.host = host;
            this.apiKey = apiKey;
            this.timeout = timeout;
            this.modelName = modelName;
        }

        /**
         * Returns at once, because the request runs on a new thread named AI.Gemini. Results reach
         * the caller only through handler callbacks. Any RuntimeException, IOException or
         * InterruptedException raised on that thread, including one thrown by onNext, is passed to
         * onError.
         */
        public void generate(List<ChatMessage> messages, StreamingResponseHandler<AiMessage> handler) {
            new Thread(() -> {
                try (HttpClient client = HttpClient.newHttpClient()) {
                    String hostname = host == null ? "https://generativelanguage.googleapis.com" : host;
                    // the key stays a placeholder here so that it never shows up in the logs
                    String url = hostname + "/v1beta/models/" + modelName
                            + ":streamGenerateContent?alt=sse&key=${GOOGLE_API_KEY}";

                    // Gson leaves null fields out, so the JSON carries contents and, only when a
                    // system message exists, systemInstruction; the unused Object fields never
                    // appear.
                    GenerateRequestBody body = GenerateRequestBody.from(messages);
                    String bodyS = new Gson().toJson(body);
                    if (OlapLoggers.AI_LLM_REQUEST.isDebugEnabled()) {
                        OlapLoggers.AI_LLM_REQUEST.debug("Request URL  : " + url);
                        OlapLoggers.AI_LLM_REQUEST.debug("Request body : " + bodyS);
                    }

                    // The real key replaces the placeholder only here, after the debug output
                    // above; a null key makes replace throw, which ends in onError.
                    URI uri = URI.create(url.replace("${GOOGLE_API_KEY}", apiKey));
                    HttpRequest request = HttpRequest.newBuilder(uri)
                            .header("Content-Type", "application/json")
                            .timeout(timeout)
                            .POST(HttpRequest.BodyPublishers.ofString(bodyS))
                            .build();

                    // ofInputStream returns the response once the headers arrive, so the body
                    // below is read while the server is still streaming it.
                    HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
                    int statusCode = response.statusCode();
                    // An error status is logged at once, and the body is still read below to build
                    // the error message.
                    if (statusCode != 200) {
                        OlapLoggers.AI_RESPONSE.error("[AI] status code : " + statusCode);
                    }
                    // On success this holds the joined tokens; on failure it holds the raw error
                    // body with its line breaks.
                    StringBuilder sb = new StringBuilder();
                    try (InputStream stream = response.body();
                         Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
                         BufferedReader readerB = new BufferedReader(reader)) {
                        String line;
                        while ((line = readerB.readLine()) != null) {
                            if (OlapLoggers.AI_LLM_RESPONSE.isDebugEnabled()) {
                                OlapLoggers.AI_LLM_RESPONSE.debug("Response part : " + line);
                            }
                            // Blank lines separate server-sent events and carry no data.
                            if (line.trim().isEmpty()) {
                                continue;
                            }

                            if (statusCode == 200) {
                                // Only data lines are parsed and other event fields are ignored;
                                // for example, a data line whose first candidate's first part has
                                // text "Hi" sends the token Hi.
                                if (line.startsWith("data: ")) {
                                    GenerateContentResponse chunk = new Gson().fromJson(
                                            line.substring("data: ".length()), GenerateContentResponse.class);
                                    // Only the first part of the first candidate is used; a
                                    // missing list or field throws a RuntimeException, which the
                                    // outer catch sends to onError.
                                    String token = chunk.candidates.get(0).content.parts.get(0).text;
                                    handler.onNext(token);
                                    sb.append(token);
                                }
                            } else {
                                sb.append(line).append("\n");
                            }
                        }
                        if (statusCode != 200) {
                            OlapLoggers.AI_RESPONSE.error("[AI] error : " + sb);
                            GenerateErrorResponse error;
                            try {
                                // An empty body makes Gson return null, and a body without a
                                // non-blank error.message also falls back to the status text; for
                                // example, 503 gives "503 Service Unavailable".
                                error = new Gson().fromJson(sb.toString(), GenerateErrorResponse.class);
                                if (error == null || error.getMessage() == null) {
                                    error = new GenerateErrorResponse(statusCode + " " + getReasonPhrase(statusCode));
                                }
                            } catch (Exception ex) {
                                OlapLoggers.AI_RESPONSE.error("[AI] could not parse JSON error", ex);
                                error = new GenerateErrorResponse(statusCode + " " + getReasonPhrase(statusCode));
                            }
                            // The outer catch passes this IOException to handler.onError, so the
                            // text from Error.toString becomes the message the client sees.
                            throw new IOException(error.error.toString());
                        }

                        // This is reached only for status 200, and onComplete receives the whole
                        // joined answer.
                        handler.onComplete(Response.from(AiMessage.from(sb.toString())));
                    }
                } catch (RuntimeException | IOException | InterruptedException ex) {
                    handler.onError(ex);
                }
            }, "AI.Gemini").start();
        }
    }

    /**
     * Maps a status code to a short phrase used for fallback error messages; unlisted codes give
     * an empty string.
     */
    public static String getReasonPhrase(int statusCode) {
        return switch (statusCode) {
            case 200 -> "OK";
            case 201 -> "Created";
            case 202 -> "Accepted";
            case 203 -> "Non Authoritative Information";
            case 204 -> "No Content";
            case 205 -> "Reset Content";
            case 206 -> "Partial Content";
            case 207 -> "Partial Update OK";
            case 300 -> "Mutliple Choices";
            case 301 -> "Moved Permanently";
            case 302 -> "Moved Temporarily";
            case 303 -> "See Other";
            case 304 -> "Not Modified";
            case 305 -> "Use Proxy";
            case 307 -> "Temporary Redirect";
            case 400 -> "Bad Request";
            case 401 -> "Unauthorized";
            case 402 -> "Payment Required";
            case 403 -> "Forbidden";
            case 404 -> "Not Found";
            case 405 -> "Method Not Allowed";
            case 406 -> "Not Acceptable";
            case 407 -> "Proxy Authentication Required";
            case 408 -> "Request Timeout";
            case 409 -> "Conflict";
            case 410 -> "Gone";
            case 411 -> "Length Required";
            case 412 -> "Precondition Failed";
            case 413 -> "Request Entity Too Large";
            case 414 -> "Request-URI Too Long";
            case 415 -> "Unsupported Media Type";
            case 416 -> "Requested Range Not Satisfiable";
            case 417 -> "Expectation Failed";
            case 418 -> "Reauthentication Required";
            case 419 -> "Proxy Reauthentication Required";
            case 422 -> "Unprocessable Entity";
            case 423 -> "Locked";
            case 424 -> "Failed Dependency";
            case 500 -> "Server Error";
            case 501 -> "Not Implemented";
            case 502 -> "Bad Gateway";
            case 503 -> "Service Unavailable";
            case 504 -> "Gateway Timeout";
            case 505 -> "HTTP Version Not Supported";
            case 507 -> "Insufficient Storage";
            default -> "";
        };
    }

    /**
     * Gson target for an error body shaped as error with code, message and status; the constructor
     * builds one from a plain message when parsing does not yield one.
     */
    static class GenerateErrorResponse {

        Error error;

        GenerateErrorResponse(String message) {
            this.error = new Error(message);
        }

        @Nullable
        String getMessage() {
            if (error != null) {
                // A blank message counts as missing, so the caller falls back to the status text.
                return CdStringUtils.isNotNullAndNotBlank(error.message) ? error.message : null;
            }
            return null;
        }
    }

    static class Error {

        String code;
        String message;
        String status;

        Error(String message) {
            this.message = message;
            this.code = "";
            this.status = "";
        }

        @Override
        public String toString() {
            String c = CdStringUtils.isNotNullAndNotBlank(code) ? code : null;
            String s = CdStringUtils.isNotNullAndNotBlank(status) ? status : null;
            // Code and status are added in brackets only when non-blank: message "Bad key", code
            // "400" and status "INVALID_ARGUMENT" give "Bad key [400] [INVALID_ARGUMENT]", while
            // the fallback constructor's empty code and status give the message alone.
            return message + (c != null ? " [" + c + "]" : "") + (s != null ? " [" + s + "]" : "");
        }
    }

    /**
     * Gson target for each streamed data line; field names must match the JSON keys, and keys with
     * no matching field are ignored.
     */
    static class GenerateContentResponse {

        List<Candidate> candidates;
        Object promptFeedback;
        Object usageMetadata;
    }

    static class Candidate {
        Content content;
        /**
         * Gson leaves this null when the reply names a reason that FinishReason does not list.
         */
        FinishReason finishReason;
        List<Object> safetyRatings;
        Object citationMetadata;
        Integer tokenCount;
        Object groundingAttributions;
        Integer index;

    }

    /**
     * Used both for request contents and for parsed replies; the one-argument constructor leaves
     * role null, which Gson omits, and this is how systemInstruction is built.
     */
    static class Content {

        List<Part> parts;
        String role;

        Content(String message) {
            this.parts = new ArrayList<>();
            this.parts.add(new Part(message));
        }

        Content(String role, String message) {
            this.role = role;
            this.parts = new ArrayList<>();
            this.parts.add(new Part(message));
        }
    }

    static class Part {
        String text;
        Object inlineData;
        Object functionCall;
        Object functionResponse;
        Object fileData;

        Part(String text) {
            this.text = text;
        }
    }

    enum FinishReason {

        FINISH_REASON_UNSPECIFIED,
        STOP,
        MAX_TOKENS,
        SAFETY,
        RECITATION,
        OTHER
    }

    static class GenerateRequestBody {

        List<Content> contents;
        @Nullable
        Content systemInstruction;
        Object tools;
        Object toolConfig;
        Object safetyConfig;
        Object generationConfig;
        Object cachedContent;

        GenerateRequestBody(@Nullable Content systemInstruction, Content content) {
            this.systemInstruction = systemInstruction;
            this.contents = new ArrayList<>();
            this.contents.add(content);
        }

        GenerateRequestBody(@Nullable Content systemInstruction, List<Content> contents) {
            this.systemInstruction = systemInstruction;
            this.contents = contents;
        }

        /**
         * Converts messages in order: a user message gets role user, an AI message gets role
         * model, and a system message becomes systemInstruction, so with several system messages
         * the last one wins. Other message types are skipped. Example: system S, user Q, AI A,
         * user Q2 gives systemInstruction S and contents user Q, model A, user Q2.
         */
        static GenerateRequestBody from(List<ChatMessage> messages) {
            Content systemInstruction = null;
            List<Content> contents = new ArrayList<>();
            for (ChatMessage message : messages) {
                switch (message.type()) {
                    case SYSTEM -> systemInstruction = new Content(message.text());
                    case USER -> contents.add(new Content("user", message.text()));
                    case AI -> contents.add(new Content("model", message.text()));
                }
            }
            return new GenerateRequestBody(systemInstruction, contents);
        }
    }
}
