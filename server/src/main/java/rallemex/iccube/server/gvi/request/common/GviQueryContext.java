/*
 * Gives a running query what it needs from its request: the GVI request context itself, that
 * context's runtime-context view and its OlapBabylonService, each taken straight from the held
 * context.
 */
package rallemex.iccube.server.gvi.request.common;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestContext;

/**
 * What a query sees of the request running it.
 */
public class GviQueryContext {

    private final IcCubeGviServerRequestContext requestContext;

    public GviQueryContext(IcCubeGviServerRequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public IcCubeGviServerRequestContext getIcCubeServerRequestContext() {
        return requestContext;
    }

    /**
     * Nothing is cached here, so each call asks the request context again.
     */
    public OlapRuntimeContext asRuntimeContext() {
        return requestContext.asRuntimeContext();
    }

    public OlapBabylonService getBabylonService() {
        return requestContext.getBabylonService();
    }
}
