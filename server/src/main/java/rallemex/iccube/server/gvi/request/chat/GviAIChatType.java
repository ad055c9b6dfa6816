/*
 * Chat exchange kinds, sent to the client as chatType in the meta chunk.
 */
package rallemex.iccube.server.gvi.request.chat;

public enum GviAIChatType {

    init,
    ask
}
