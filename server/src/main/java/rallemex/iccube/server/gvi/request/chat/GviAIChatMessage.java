/*
 * Pairs a role with its text and turns it into the matching langchain4j message: system gives
 * SystemMessage, assistant gives AiMessage and user gives UserMessage.
 */
package rallemex.iccube.server.gvi.request.chat;

import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.data.message.UserMessage;

public class GviAIChatMessage {

    private final Role role;
    private final String content;

    public GviAIChatMessage(Role role, String content) {
        this.role = role;
        this.content = content;
    }

    public ChatMessage asLangChainMessage() {
        if (role == Role.system) {
            return new SystemMessage(content);
        }
        if (role == Role.assistant) {
            return new AiMessage(content);
        }
        if (role == Role.user) {
            return new UserMessage(content);
        }
        // All three roles are handled above, so this is reached only when role is null.
        throw new RuntimeException("internal error : unexpected message role [" + role + "]");
    }

    public enum Role {

        system,
        user,
        assistant
    }
}
