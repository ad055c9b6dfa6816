/*
 * A back end that streams chat messages to an Azure OpenAI deployment through LangChain4j's
 * streaming chat model. The model is built from server settings on every ask call.
 */
package rallemex.iccube.server.gvi.request.chat;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.configuration.ai.IcCubeAzureOpenAIConfiguration;

import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.model.azure.AzureOpenAiStreamingChatModel;
import dev.langchain4j.model.chat.StreamingChatLanguageModel;

import java.time.Duration;
import java.util.List;

public class GviAIChatLlmModelAzureOpenAI extends GviAIChatLlmModel {

  private final IcCubeAzureOpenAIConfiguration azureOpenAI;

  public GviAIChatLlmModelAzureOpenAI(final IcCubeAzureOpenAIConfiguration azureOpenAI) {
    this.azureOpenAI = azureOpenAI;
  }

  @Override
  public GviAIChatStreamResponse ask(final GviAIConfiguration request, final List<ChatMessage> messages) {

    // Request and response logging is on if debug is enabled for either AI logger. The deployment
    // is the request model when one is given, otherwise the configured one.
    final StreamingChatLanguageModel model = AzureOpenAiStreamingChatModel.builder()
      .logRequestsAndResponses(OlapLoggers.AI_LLM_REQUEST.isDebugEnabled() ||
        OlapLoggers.AI_LLM_RESPONSE.isDebugEnabled())
      .timeout(Duration.ofSeconds(azureOpenAI.getRequestTimeoutS()))
      .apiKey(azureOpenAI.getApiKey())
      .endpoint(azureOpenAI.getEndPoint())
      .deploymentName(resolveLlmName(azureOpenAI, request))
      .serviceVersion(azureOpenAI.getServiceVersion())
      .build();

    // Nothing is sent until this lambda runs with a handler, which then receives the streamed
    // output.
    return new GviAIChatStreamResponse(handler -> model.generate(messages, handler));
  }
}
