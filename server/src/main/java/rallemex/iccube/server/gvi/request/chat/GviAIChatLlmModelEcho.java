/*
 * A test back end that never contacts a model. It streams back a fixed reply quoting the text of
 * the last message.
 */
package rallemex.iccube.server.gvi.request.chat;

import rallemex.iccube.server.configuration.ai.IcCubeEchoConfiguration;

import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.model.output.Response;

import java.util.List;
import java.util.Random;

/**
 * An Echo Streaming Response. Just for test.
 */
public class GviAIChatLlmModelEcho extends GviAIChatLlmModel {

  private final IcCubeEchoConfiguration configuration;

  public GviAIChatLlmModelEcho(final IcCubeEchoConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override
  public GviAIChatStreamResponse ask(final GviAIConfiguration request, final List<ChatMessage> messages) {
    // Reports the message count but quotes only the last message. In a list built by
    // createMessages, that last message is the user prompt.
    final String reply = "### echo (message-count:" + messages.size() + ")\n" +
      "I'm a simple Echo service. Here is the content of your LLM prompt:\n" +
      "```\n" +
      messages.getLast().text() + "\n" +
      "```\n";

    return new GviAIChatStreamResponse(handler -> {
      // Tokens come from a new thread, so the lambda returns at once and the handler is called
      // from that thread.
      new Thread(() -> {
        // The start delay is given in seconds and converted to milliseconds; zero or a negative
        // value skips the wait.
        long delayMS = configuration.getDelayS() * 1000L;
        if (delayMS > 0) {
          try {
            Thread.sleep(delayMS);
          } catch (final InterruptedException e) {
            //NOP
          }
        }
        final Random ran = new Random();
        int pos = 0;
        // Emits 10-character tokens, the last possibly shorter, with a random pause below
        // getSpeedMS milliseconds after each. A 25-character reply gives pieces of 10, 10 and 5.
        while (pos < reply.length()) {
          final String token = reply.substring(pos, Math.min(reply.length(), pos + 10));
          handler.onNext(token);
          try {
            Thread.sleep(ran.nextInt(configuration.getSpeedMS()));
          } catch (final InterruptedException ex) {
            // An interrupt stops the token loop, but the empty token and the completion below are
            // still sent.
            break;
          }
          pos += 10;
        }
        // An empty token is sent before completion, and the completion carries the full reply
        // text.
        handler.onNext("");
        handler.onComplete(Response.from(AiMessage.from(reply)));
      }, "AI.Echo").start();
    });
  }
}
