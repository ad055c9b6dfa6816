/*
 * One streamed piece of model text; empty content with done set to true marks the end of the
 * stream.
 */
package rallemex.iccube.server.gvi.request.chat;

public class GviAIChatTokenChunk extends GviAIChatChunk {

    private final String content;

    public GviAIChatTokenChunk(String content, boolean done) {
        super(GviAIChatChunkType.token, done);
        this.content = content;
    }
}
