/*
 * Holds what all requests share: the configuration, engine context and docs repository passed in,
 * plus a request status manager and a task executor created with the instance. The launcher builds
 * one and stores it as a servlet-context attribute, and servlets fetch it back through
 * getApplicationContext. The GVI processor and the AI servlet both take the executor and status
 * manager from here, so all their requests are tracked in one registry.
 */
package rallemex.iccube.server.context;

import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.configuration.ServerConfiguration;
import rallemex.iccube.server.request.executor.IcCubeServerTaskExecutor;

import jakarta.servlet.ServletContext;

import java.util.Locale;

/**
 * What the whole server shares; the launcher stores it in the servlet context under ATTRIBUTE.
 */
public class IcCubeServerApplicationContext {

    /**
     * The key is used both to store the instance and to read it back, so the two always match.
     */
    public static final String ATTRIBUTE = "icCubeServer.applicationContext";

    private final ServerConfiguration configuration;

    private final OlapEngineApplicationContext engineContext;

    private final OlapDocsRepository docsRepository;

    /**
     * One per context, so every processor that takes it records its requests in the same map.
     */
    private final IcCubeRequestStatusManager requestStatusManager = new IcCubeRequestStatusManager();

    private final IcCubeServerTaskExecutor taskExecutor = new IcCubeServerTaskExecutor();

    public IcCubeServerApplicationContext(ServerConfiguration configuration, OlapEngineApplicationContext engineContext,
                                          OlapDocsRepository docsRepository) {
        this.configuration = configuration;
        this.engineContext = engineContext;
        this.docsRepository = docsRepository;
    }

    public static IcCubeServerApplicationContext getApplicationContext(ServletContext servletContext) {
        // Returns null if the attribute was never set, and the cast fails if something of another
        // type was stored under the key.
        return (IcCubeServerApplicationContext) servletContext.getAttribute(ATTRIBUTE);
    }

    public ServerConfiguration getConfiguration() {
        return configuration;
    }

    public OlapEngineApplicationContext getOlapEngineApplicationContext() {
        return engineContext;
    }

    public Locale getOlapEngineLocale() {
        // Delegates to the engine context, which the launcher creates with Locale.ENGLISH.
        return engineContext.getLocale();
    }

    public OlapRuntime getRuntime() {
        return engineContext.getRuntime();
    }

    /**
     * One repository serves every request.
     */
    public OlapDocsRepository getDocsRepository(OlapRuntimeContext context) {
        return docsRepository;
    }

    public IcCubeRequestStatusManager getRequestStatusManager() {
        return requestStatusManager;
    }

    public IcCubeServerTaskExecutor getTaskExecutor() {
        return taskExecutor;
    }
}
