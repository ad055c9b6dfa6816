package rallemex.iccube.server.request.processor.ai;

/**
 * The reply type of the AI request context; the forwarded reply is copied straight to the HTTP
 * response, so none is ever built.
 */
public class AIServerReply {
}
