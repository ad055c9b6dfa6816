/*
 * Earlier chat messages replayed before a new prompt; the no-argument constructor gives an empty
 * list.
 */
package rallemex.iccube.server.gvi.request.chat;

import java.util.Collections;
import java.util.List;

public class GviAIChatHistory {

  final List<GviAIChatMessage> messages;

  GviAIChatHistory() {
    this.messages = Collections.emptyList();
  }

  GviAIChatHistory(final List<GviAIChatMessage> messages) {
    this.messages = messages;
  }
}
