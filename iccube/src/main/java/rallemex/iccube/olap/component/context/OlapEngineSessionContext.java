package rallemex.iccube.olap.component.context;

import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.authorizationx.permissions.schema.OlapRoleDefaultMembers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.request.log.OlapRequestId;

import java.util.List;

/**
 * A user's session with the engine. The engine keeps no state per session, so whether it is
 * session-less and its id are not kept.
 */
public class OlapEngineSessionContext
{
   private final OlapEngineApplicationContext applicationContext;

   private final OlapPrincipal principal;

   /**
    * Only the application context and the principal are kept.
    */
   public OlapEngineSessionContext(final OlapEngineApplicationContext applicationContext, final boolean sessionLess, final String sessionId, final OlapPrincipal principal)
   {
      this.applicationContext = applicationContext;
      this.principal = principal;
   }

   public OlapEngineApplicationContext getApplicationContext()
   {
      return applicationContext;
   }

   /**
    * The permissions of the user's role, without default members of its own.
    */
   public OlapRolePermissions getUserPermissions(final OlapRequestId requestId)
   {
      // A fresh object is built on each call from the principal's role name; the request id is not
      // read.
      return new OlapRolePermissions(principal.getRoleName(), new OlapRoleDefaultMembers(List.of()));
   }
}
