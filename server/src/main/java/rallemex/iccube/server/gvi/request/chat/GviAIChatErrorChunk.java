/*
 * A stream chunk carrying an error code and message; it is built with done set to false.
 */
package rallemex.iccube.server.gvi.request.chat;

public class GviAIChatErrorChunk extends GviAIChatChunk {

  private final String errorCode;
  private final String errorMessage;

  public GviAIChatErrorChunk(final String errorCode, final String errorMessage) {
    super(GviAIChatChunkType.error, false);
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }
}
