/*
 * Reads the server configuration, builds the engine from its schema files and serves it through an
 * embedded Jetty server. main resolves the configuration path and hands it to start. start
 * validates and logs the AI chat and optional MCP sections, loads each schema, creates the shared
 * application context and the GVI processor, then registers filters and servlets on one
 * session-enabled servlet context. The application context is stored as a servlet-context
 * attribute, so servlets built without arguments, such as the AI one, can find it in init. The
 * Jetty server is running when start returns, and main then blocks until it stops.
 */
package rallemex.iccube.server;

import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.ai.AIServlet;
import rallemex.iccube.server.configuration.SchemaFile;
import rallemex.iccube.server.configuration.ServerConfiguration;
import rallemex.iccube.server.configuration.ai.IcCubeAIConfiguration;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.filter.BasicAuthServletFilter;
import rallemex.iccube.server.mcp.MCPComponent;
import rallemex.iccube.server.mcp.MCPComponentConfiguration;
import rallemex.iccube.server.request.processor.gvi.IcCubeGviRequestProcessor;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.component.LifeCycle;

/**
 * Starts the server: java rallemex.iccube.server.ServerLauncher [configuration file], by default
 * the shipped server/server.xml.
 */
public class ServerLauncher {

    public static void main(String[] args) throws Exception {
        Server server;
        try {
            // With no argument the relative path resolves against the working directory; a
            // configuration error from reading or from start, a bad schema file included, is
            // printed on stderr and ends the process with status 1.
            server = start(ServerConfiguration.read(Path.of(args.length > 0 ? args[0] : "server/server.xml")));
        } catch (OlapConfigurationException ex) {
            System.err.println("invalid configuration : " + ex.getMessage());
            System.exit(1);
            // Not reached at run time, but it lets the compiler see server as assigned before
            // join.
            return;
        }
        // Blocks the main thread until the Jetty server stops, for example at JVM shutdown.
        server.join();
    }

    /**
     * Serves on 127.0.0.1 at the configured port (0 picks a free one): the sign-in filter on
     * /icCube/* and the GVI requests on /icCube/gvi; when configured, the AI forwarding on /icCube/ai/*
     * and the MCP tools behind the sign-in filters the mcp section names. The engine holds the
     * schemas of the configured schema files.
     */
    public static Server start(ServerConfiguration configuration) throws Exception {
        // Both sections are checked before any schema is read, so a bad AI or MCP setting fails
        // before the engine is built; the MCP section is only checked when present.
        IcCubeAIConfiguration ai = configuration.getAIChatbotConfiguration();
        ai.validate();
        ai.log(System.out);
        MCPComponentConfiguration mcp = configuration.getMCPConfiguration();
        if (mcp != null) {
            mcp.validate();
            mcp.log(System.out);
        }

        List<OlapSchema> schemas = new ArrayList<>();
        // Schemas load in configured order; a failing file aborts startup, and getLast names the
        // schema just added.
        for (Path file : configuration.getSchemaFiles()) {
            schemas.add(SchemaFile.read(file));
            OlapLoggers.SERVER.info("schema [" + schemas.getLast().getName() + "] loaded from " + file);
        }
        // the engine's messages are in English only
        OlapEngineApplicationContext engineContext = new OlapEngineApplicationContext(Locale.ENGLISH,
                new OlapRuntime(configuration.getSystemAnnouncement()), new OlapEngineComponent(schemas));
        // The context creates the request status manager and task executor that the GVI processor
        // and the AI servlet then share.
        IcCubeServerApplicationContext context = new IcCubeServerApplicationContext(configuration, engineContext, new OlapDocsRepository());
        // The processor takes the context's executor and status manager, so GVI requests are
        // tracked in the same registry as AI requests.
        IcCubeGviRequestProcessor processor = new IcCubeGviRequestProcessor(configuration.getGviConfiguration(),
                context.getTaskExecutor(), context.getRequestStatusManager());

        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        // Set before the server starts, so that AIServlet.init can fetch the context through
        // getApplicationContext.
        handler.setAttribute(IcCubeServerApplicationContext.ATTRIBUTE, context);
        // Only REQUEST dispatches pass the filter, so forwards and includes are not filtered
        // again; every path under /icCube/, gvi and ai included, goes through it.
        handler.addFilter(BasicAuthServletFilter.class, "/icCube/*", EnumSet.of(DispatcherType.REQUEST));
        // Only doPost is overridden, so other methods get the default HttpServlet handling instead
        // of reaching the processor.
        handler.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
                processor.processGviRequest(request, response);
            }
        }), "/icCube/gvi");
        if (configuration.getAIComponentConfiguration() != null) {
            // Registered by class, so Jetty creates the servlet itself and its init runs with this
            // handler's servlet context.
            handler.addServlet(AIServlet.class, "/icCube/ai/*");
        }
        MCPComponent mcpComponent = null;
        if (mcp != null && mcp.isActive()) {
            // the transport answers a call's stream asynchronously: its filters and servlet must allow it
            for (String filter : mcp.getFilterConfiguration()) {
                // Filters are added in configured order, each name trimmed first; any name other
                // than basic aborts startup.
                handler.addFilter(signInFilter(filter.trim()), mcp.getUrlForServlet(), EnumSet.of(DispatcherType.REQUEST)).setAsyncSupported(true);
            }
            mcpComponent = new MCPComponent(mcp);
            ServletHolder transport = new ServletHolder(mcpComponent.getTransportProvider());
            transport.setAsyncSupported(true);
            handler.addServlet(transport, mcp.getUrlForServlet());
        }

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // Binding to the loopback address means only connections from the same machine are
        // accepted.
        connector.setHost("127.0.0.1");
        connector.setPort(configuration.getPort());
        server.addConnector(connector);
        server.setHandler(handler);
        // stopped on Ctrl-C too, so that the MCP component is shut down
        server.setStopAtShutdown(true);
        if (mcpComponent != null) {
            // The listener needs an effectively final variable, hence the copy of mcpComponent.
            MCPComponent component = mcpComponent;
            server.addEventListener(new LifeCycle.Listener() {
                @Override
                public void lifeCycleStopping(LifeCycle event) {
                    // Runs when Jetty begins stopping, including through the shutdown hook enabled
                    // above.
                    component.shutdownNow();
                }
            });
        }
        // A failure here, such as a port already in use, propagates out of start, and main does
        // not catch it.
        server.start();
        return server;
    }

    /**
     * The sign-in filter a name of the configuration stands for; the sign-in stand-in is the only one.
     */
    private static Class<? extends Filter> signInFilter(String name) throws OlapConfigurationException {
        // The comparison is exact after trimming, so "Basic" is rejected while " basic " is
        // accepted.
        if (!name.equals("basic")) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.PROPERTY_IS_UNKNOWN, new Serializable[]{"sign-in filter", name, "the mcp section"});
        }
        return BasicAuthServletFilter.class;
    }
}
