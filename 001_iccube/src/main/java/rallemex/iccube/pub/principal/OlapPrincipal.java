package rallemex.iccube.pub.principal;

import java.io.Serializable;

/**
 * The signed-in user, kept in the HTTP session.
 */
public class OlapPrincipal implements Serializable
{
   private final String name;

   private final String roleName;

   public OlapPrincipal(final String name, final String roleName)
   {
      this.name = name;
      this.roleName = roleName;
   }

   public String getName()
   {
      return name;
   }
}
