/*
 * Request context for AI proxy requests, binding the session context to the request through the
 * base class. It carries no reply, so getRequestReply always throws.
 */
package rallemex.iccube.server.request.processor.ai;

import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

public class AIServerRequestContext extends IcCubeServerRequestContext<AIServerRequest, AIServerReply> {

    /*
     * public
     */

    public AIServerRequestContext(IcCubeServerSessionContext sessionContext,
                                  AIServerRequest request) {
        super(sessionContext, request);
    }

    @Override
    public AIServerReply getRequestReply() {
        throw new RuntimeException("internal error : inconsistent getRequestReply usage");
    }
}
