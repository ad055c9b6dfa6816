/*
 * Answers chat requests through a langchain4j OpenAI streaming model, which is built fresh on each
 * ask from the configured API key, a timeout in seconds and the model name from resolveLlmName.
 * Request and response logging turn on only when the matching AI loggers are at debug level.
 */
package rallemex.iccube.server.gvi.request.chat;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.configuration.ai.IcCubeOpenAIConfiguration;

import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.model.chat.StreamingChatLanguageModel;
import dev.langchain4j.model.openai.OpenAiStreamingChatModel;

import java.time.Duration;
import java.util.List;

public class GviAIChatLlmModelOpenAI extends GviAIChatLlmModel {

    private final IcCubeOpenAIConfiguration openAI;

    public GviAIChatLlmModelOpenAI(IcCubeOpenAIConfiguration openAI) {
        this.openAI = openAI;
    }

    @Override
    public GviAIChatStreamResponse ask(GviAIConfiguration request, List<ChatMessage> messages) {
        StreamingChatLanguageModel model = OpenAiStreamingChatModel.builder()
                .logRequests(OlapLoggers.AI_LLM_REQUEST.isDebugEnabled())
                .logResponses(OlapLoggers.AI_LLM_RESPONSE.isDebugEnabled())
                .apiKey(openAI.getApiKey())
                .timeout(Duration.ofSeconds(openAI.getRequestTimeoutS()))
                .modelName(resolveLlmName(openAI, request))
                .build();
        // Generation starts only when GviAIChatStreamResponse calls this lambda after writing the
        // meta chunk, and tokens then reach its handler.
        return new GviAIChatStreamResponse(handler -> {
            model.generate(messages, handler);
        });
    }
}
