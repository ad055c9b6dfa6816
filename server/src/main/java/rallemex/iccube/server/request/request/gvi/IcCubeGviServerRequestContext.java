/*
 * Runs the GVI query that was parsed with the request, gives it access to this context (session,
 * user, status manager, HTTP response) and wraps its result as the reply.
 */
package rallemex.iccube.server.request.request.gvi;

import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import jakarta.servlet.http.HttpServletResponse;

public class IcCubeGviServerRequestContext extends IcCubeServerRequestContext<IcCubeGviServerRequest, IcCubeGviServerRequestReply> {

    public IcCubeGviServerRequestContext(IcCubeServerSessionContext sessionContext, IcCubeGviServerRequest request) {
        super(sessionContext, request);
    }

    public IcCubeRequestStatusManager getRequestStatusManager() {
        return getApplicationContext().getRequestStatusManager();
    }

    /**
     * A streaming query (the AI chat) writes its chunks straight into it.
     */
    public HttpServletResponse getHttpResponse() {
        return request.getHttpResponse();
    }

    /**
     * Each call executes the query again with a fresh GviQueryContext; the parsed query itself is
     * reused rather than read again from the body.
     */
    @Override
    public IcCubeGviServerRequestReply getRequestReply() {
        return new IcCubeGviServerRequestReply(request.getExistingGviQuery().execute(new GviQueryContext(this)));
    }
}
