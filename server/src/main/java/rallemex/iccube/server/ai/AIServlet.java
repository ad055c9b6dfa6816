package rallemex.iccube.server.ai;

import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.request.processor.ai.AIRequestProcessor;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Hands every request under /icCube/ai/, whatever its method, to the AI forwarding. It is built
 * without arguments: init() takes what it needs from the application context of the servlet
 * context.
 */
public class AIServlet extends HttpServlet {

    /**
     * Set once in init(), before the container hands the servlet any request.
     */
    private AIRequestProcessor processor;

    @Override
    public void init() {
        // Relies on the launcher having set the context attribute before the servlet starts.
        IcCubeServerApplicationContext context = IcCubeServerApplicationContext.getApplicationContext(getServletContext());
        // The forwarding section is null unless configured; the launcher adds this servlet only
        // when it is present.
        processor = new AIRequestProcessor(context.getConfiguration().getAIComponentConfiguration(),
                context.getTaskExecutor(), context.getRequestStatusManager());
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) {
        processor.processAIRequest(request, response);
    }
}
