package rallemex.iccube.server.context;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

/**
 * What the requests of one HTTP session share; kept in the session.
 */
public class IcCubeServerSessionContext {

    private static final String ATTRIBUTE = "icCubeServer.sessionContext";

    private final IcCubeServerApplicationContext applicationContext;

    private final String sessionId;

    private IcCubeServerSessionContext(IcCubeServerApplicationContext applicationContext, String sessionId) {
        this.applicationContext = applicationContext;
        this.sessionId = sessionId;
    }

    public static IcCubeServerSessionContext getOrCreateSessionContext(HttpServletRequest httpRequest) {
        HttpSession session = httpRequest.getSession(true);
        // two requests of a new session may come at once: only one context is kept
        synchronized (session) {
            IcCubeServerSessionContext context = (IcCubeServerSessionContext) session.getAttribute(ATTRIBUTE);
            if (context == null) {
                context = new IcCubeServerSessionContext(
                        IcCubeServerApplicationContext.getApplicationContext(httpRequest.getServletContext()), session.getId());
                session.setAttribute(ATTRIBUTE, context);
            }
            return context;
        }
    }

    public IcCubeServerApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public String getSessionId() {
        return sessionId;
    }
}
