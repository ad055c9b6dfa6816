package rallemex.iccube.server.gvi.request.chat;

/**
 * New line delimited JSON (ndjson) for chunks
 */
public abstract class GviAIChatChunk {

  /**
   * done stays false for error chunks, because GviAIChatErrorChunk passes false.
   */
  private final GviAIChatChunkType type;
  private final boolean done;

  public GviAIChatChunk(final GviAIChatChunkType type, final boolean done) {
    this.type = type;
    this.done = done;
  }

}
