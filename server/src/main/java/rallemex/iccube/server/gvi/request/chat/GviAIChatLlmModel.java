/*
 * Base class for language-model back ends, each of which turns a message list into a streaming
 * response. resolveLlmName uses a non-blank request model name, otherwise the configured one.
 */
package rallemex.iccube.server.gvi.request.chat;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.server.configuration.ai.IcCubeAIModelConfiguration;

import dev.langchain4j.data.message.ChatMessage;

import java.util.List;

public abstract class GviAIChatLlmModel {

  protected String resolveLlmName(final IcCubeAIModelConfiguration model, final GviAIConfiguration request) {
    if (CdStringUtils.isNotNullAndNotBlank(request.model)) {
      return request.model;
    }
    return model.getModel();
  }

  public abstract GviAIChatStreamResponse ask(final GviAIConfiguration configuration, final List<ChatMessage> messages);
}
