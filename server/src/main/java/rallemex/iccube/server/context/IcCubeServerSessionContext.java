package rallemex.iccube.server.context;

import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.filter.BasicAuthServletFilter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

/**
 * What the requests of one HTTP session share; kept in the session.
 */
public class IcCubeServerSessionContext {

    /**
     * Private, so the context is reached only through getOrCreateSessionContext.
     */
    private static final String ATTRIBUTE = "icCubeServer.sessionContext";

    private final IcCubeServerApplicationContext applicationContext;

    private final String sessionId;

    private final OlapPrincipal principal;

    private IcCubeServerSessionContext(IcCubeServerApplicationContext applicationContext, String sessionId, OlapPrincipal principal) {
        this.applicationContext = applicationContext;
        this.sessionId = sessionId;
        this.principal = principal;
    }

    public static IcCubeServerSessionContext getOrCreateSessionContext(HttpServletRequest httpRequest) {
        // With true, a missing session is created, so session is never null here.
        HttpSession session = httpRequest.getSession(true);
        // two requests of a new session may come at once: only one context is kept
        synchronized (session) {
            IcCubeServerSessionContext context = (IcCubeServerSessionContext) session.getAttribute(ATTRIBUTE);
            if (context == null) {
                // the sign-in filter has put the session's user in before any request reaches here
                context = new IcCubeServerSessionContext(IcCubeServerApplicationContext.getApplicationContext(httpRequest.getServletContext()),
                        session.getId(), (OlapPrincipal) session.getAttribute(BasicAuthServletFilter.PRINCIPAL));
                // The principal is read once, here. Later changes to the session attribute do not
                // reach this context.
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

    public OlapPrincipal getPrincipal() {
        return principal;
    }
}
