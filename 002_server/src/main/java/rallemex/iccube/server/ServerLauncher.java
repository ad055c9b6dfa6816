package rallemex.iccube.server;

import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.ai.AIServlet;
import rallemex.iccube.server.configuration.ServerConfiguration;
import rallemex.iccube.server.configuration.ai.IcCubeAIConfiguration;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.filter.BasicAuthServletFilter;
import rallemex.iccube.server.request.processor.gvi.IcCubeGviRequestProcessor;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Locale;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Starts the server: java rallemex.iccube.server.ServerLauncher [configuration file], by default
 * the shipped 002_server/server.xml.
 */
public class ServerLauncher {

    public static void main(String[] args) throws Exception {
        Server server;
        try {
            server = start(ServerConfiguration.read(Path.of(args.length > 0 ? args[0] : "002_server/server.xml")));
        } catch (OlapConfigurationException ex) {
            System.err.println("invalid configuration : " + ex.getMessage());
            System.exit(1);
            return;
        }
        server.join();
    }

    /**
     * Serves on 127.0.0.1 at the configured port (0 picks a free one): the sign-in filter on
     * /icCube/* and the GVI requests on /icCube/gvi; when configured, the AI forwarding on /icCube/ai/*.
     */
    public static Server start(ServerConfiguration configuration) throws Exception {
        IcCubeAIConfiguration ai = configuration.getAIChatbotConfiguration();
        ai.validate();
        ai.log(System.out);

        // the engine's messages are in English only
        OlapEngineApplicationContext engineContext = new OlapEngineApplicationContext(Locale.ENGLISH,
                new OlapRuntime(configuration.getSystemAnnouncement()));
        IcCubeServerApplicationContext context = new IcCubeServerApplicationContext(configuration, engineContext, new OlapDocsRepository());
        IcCubeGviRequestProcessor processor = new IcCubeGviRequestProcessor(configuration.getGviConfiguration(),
                context.getTaskExecutor(), context.getRequestStatusManager());

        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.setAttribute(IcCubeServerApplicationContext.ATTRIBUTE, context);
        handler.addFilter(BasicAuthServletFilter.class, "/icCube/*", EnumSet.of(DispatcherType.REQUEST));
        handler.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
                processor.processGviRequest(request, response);
            }
        }), "/icCube/gvi");
        if (configuration.getAIComponentConfiguration() != null) {
            handler.addServlet(AIServlet.class, "/icCube/ai/*");
        }

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(configuration.getPort());
        server.addConnector(connector);
        server.setHandler(handler);
        server.start();
        return server;
    }
}
