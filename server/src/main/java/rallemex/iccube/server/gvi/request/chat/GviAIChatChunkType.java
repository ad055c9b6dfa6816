package rallemex.iccube.server.gvi.request.chat;

/**
 * The constant names are lowercase, so they match the spelling used in the chunk stream.
 */
public enum GviAIChatChunkType {

  /**
   * Only sent once at the beginning of the stream.
   * Holds all the request details
   */
  meta,
  /**
   * One per token until done or error
   */
  token,
  /**
   * Only sent once at the end of stream in case of error
   */
  error

}
