/*
 * Checks each request in three steps: match the Basic credentials against the configured users,
 * make sure the matched user has a role, then record the principal in the HTTP session and pass
 * the request down the chain. doInit reads the user list once from the server configuration, and
 * every request shares that list, so doInit has to run before doFilter. IcCubeServerSessionContext
 * reads the principal under the PRINCIPAL key when it builds a session's context, so this filter
 * must run before any code calls getOrCreateSessionContext.
 */
package rallemex.iccube.server.filter;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.pub.authorization.OlapMissingRoleException;
import rallemex.iccube.pub.common.IOlapProtocol;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.pub.utils.ic3CSRFUtils;
import rallemex.iccube.server.configuration.ServerConfiguration;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * STAND-IN for the product's sign-in: checks the HTTP Basic credentials of every request against
 * the users of the server configuration. A good login puts the principal in the session (and, the
 * first time, a CSRF token, also sent back in a header) and passes on; failures answer through the
 * base class replies.
 */
public class BasicAuthServletFilter extends IcCubeAbstractServletFilter {

    /**
     * Session attribute key of the signed-in principal; IcCubeServerSessionContext reads the
     * session under this same key.
     */
    public static final String PRINCIPAL = "icCube.principal";

    private List<ServerConfiguration.User> users;

    @Override
    protected void doInit(IcCubeServerApplicationContext applicationContext, FilterConfig configuration) {
        users = applicationContext.getConfiguration().getUsers();
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        // The protocol is set up before any check so that both failure replies below can use it.
        IOlapProtocol protocol = setupProtocol(request);

        // A missing header, malformed Base64, a missing colon and a wrong name or password all
        // come back as null, so each gets the same 401 answer.
        ServerConfiguration.User user = authenticate(request.getHeader("Authorization"));
        if (user == null) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            response.setHeader("WWW-Authenticate", "Basic realm=\"server\"");
            replyAuthenticationFailed(request, response, protocol, "bad or missing credentials");
            return;
        }
        // The credentials were right but the user has a null or blank role, so the answer is 403,
        // not 401.
        if (CdStringUtils.isNullOrBlank(user.getRole())) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            replyNotAuthPermsError(request, response, protocol, new OlapMissingRoleException(user.getName()));
            return;
        }
        HttpSession session = request.getSession(true);
        // Only the first good request of a session creates the token and the principal and sends
        // the token header; later requests in that session keep the stored ones.
        if (session.getAttribute(PRINCIPAL) == null) {
            String token = UUID.randomUUID().toString();
            session.setAttribute(ic3CSRFUtils.SESSION_ATTRIBUTE, token);
            session.setAttribute(PRINCIPAL, new OlapPrincipal(user.getName(), user.getRole(), null, token));
            response.setHeader(ic3CSRFUtils.HEADER, token);
        }
        chain.doFilter(request, response);
    }

    /**
     * The configured user whose name and password the header holds; null for none.
     */
    @Nullable
    private ServerConfiguration.User authenticate(@Nullable String header) {
        // The scheme match is case-sensitive and needs the trailing space, so a header starting
        // with "basic " returns null.
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String credentials;
        try {
            // Invalid Base64 throws IllegalArgumentException, which is caught and handled as if no
            // credentials were sent.
            credentials = new String(Base64.getDecoder().decode(header.substring("Basic ".length()).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            return null;
        }
        // The split is at the first colon, so the decoded text "admin:a:b" gives the name "admin"
        // and the password "a:b".
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String name = credentials.substring(0, colon);
        byte[] password = credentials.substring(colon + 1).getBytes(StandardCharsets.UTF_8);
        // The first user that matches both name and password wins; an empty user list always gives
        // null.
        for (ServerConfiguration.User user : users) {
            // constant time, so that the time taken tells nothing of the password
            if (user.getName().equals(name) && MessageDigest.isEqual(user.getPassword().getBytes(StandardCharsets.UTF_8), password)) {
                return user;
            }
        }
        return null;
    }
}
