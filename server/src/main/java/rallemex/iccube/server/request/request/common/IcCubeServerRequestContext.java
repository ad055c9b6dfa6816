/*
 * Binds one typed request to the session that received it and reaches the application's services
 * through that session. Subclasses supply getRequestReply(), which does the work and may use the
 * user, tenant, runtime and message service gathered here.
 */
package rallemex.iccube.server.request.request.common;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.context.IcCubeServerSessionContext;

import org.jetbrains.annotations.Nullable;

/**
 * One request within its session; getRequestReply() does the request's work.
 */
public abstract class IcCubeServerRequestContext<REQUEST, REPLY> {

    protected final IcCubeServerSessionContext sessionContext;

    protected final REQUEST request;

    private final OlapBabylonService babylon;

    /**
     * sessionContext must be assigned before the message service is built, because
     * getApplicationContext() reads it. One message service is created for each request context.
     */
    protected IcCubeServerRequestContext(IcCubeServerSessionContext sessionContext, REQUEST request) {
        this.sessionContext = sessionContext;
        this.request = request;
        this.babylon = new OlapBabylonService(getApplicationContext().getOlapEngineLocale());
    }

    public IcCubeServerSessionContext getSessionContext() {
        return sessionContext;
    }

    public String getUserName() {
        return sessionContext.getPrincipal().getName();
    }

    @Nullable
    public OlapTenant getUserTenant() {
        return sessionContext.getPrincipal().getTenant();
    }

    public IcCubeServerApplicationContext getApplicationContext() {
        return sessionContext.getApplicationContext();
    }

    /**
     * Messages to the user are written in the engine's locale.
     */
    public OlapBabylonService getBabylonService() {
        return babylon;
    }

    /**
     * Wraps the application's runtime in a new context object on every call, so callers get a
     * different instance each time.
     */
    public OlapRuntimeContext asRuntimeContext() {
        return new OlapRuntimeContext(getApplicationContext().getRuntime());
    }

    public abstract REPLY getRequestReply();
}
