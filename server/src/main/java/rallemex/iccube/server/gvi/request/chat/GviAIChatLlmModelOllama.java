/*
 * Answers chat requests through a langchain4j Ollama streaming model, which is built fresh on each
 * ask from the configured base URL, a timeout in seconds and the model name from resolveLlmName.
 * Request and response logging turn on only when the matching AI loggers are at debug level.
 */
package rallemex.iccube.server.gvi.request.chat;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.configuration.ai.IcCubeOllamaConfiguration;

import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.model.chat.StreamingChatLanguageModel;
import dev.langchain4j.model.ollama.OllamaStreamingChatModel;

import java.time.Duration;
import java.util.List;

public class GviAIChatLlmModelOllama extends GviAIChatLlmModel {

    private final IcCubeOllamaConfiguration ollama;

    public GviAIChatLlmModelOllama(IcCubeOllamaConfiguration ollama) {
        this.ollama = ollama;
    }

    @Override
    public GviAIChatStreamResponse ask(GviAIConfiguration request, List<ChatMessage> messages) {
        StreamingChatLanguageModel model = OllamaStreamingChatModel.builder()
                .logRequests(OlapLoggers.AI_LLM_REQUEST.isDebugEnabled())
                .logResponses(OlapLoggers.AI_LLM_RESPONSE.isDebugEnabled())
                .baseUrl(ollama.getUrl())
                .timeout(Duration.ofSeconds(ollama.getRequestTimeoutS()))
                .modelName(resolveLlmName(ollama, request))
                .build();
        // Nothing is sent until GviAIChatStreamResponse runs this generator, after the meta chunk
        // is written; tokens then flow to its handler.
        return new GviAIChatStreamResponse(handler -> {
            model.generate(messages, handler);
        });
    }
}
