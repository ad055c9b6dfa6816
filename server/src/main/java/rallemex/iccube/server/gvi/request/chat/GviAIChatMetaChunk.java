/*
 * Gson writes this first chunk of a chat stream with its field names as keys, telling the client
 * the chat type, schema, question and prompt message; done is passed as false.
 */
package rallemex.iccube.server.gvi.request.chat;

public class GviAIChatMetaChunk extends GviAIChatChunk {

    private final GviAIChatType chatType;
    private final String schema;
    private final String question;
    private final GviAIChatMessage prompt;

    public GviAIChatMetaChunk(GviAIChatType chatType, String schema, String question, GviAIChatMessage prompt) {
        super(GviAIChatChunkType.meta, false);
        this.chatType = chatType;
        this.schema = schema;
        this.question = question;
        this.prompt = prompt;
    }
}
