/*
 * Holds the name, role name, optional tenant and CSRF token of a signed-in user; each is set once
 * in the constructor and read through getters.
 */
package rallemex.iccube.pub.principal;

import rallemex.iccube.pub.tenant.OlapTenant;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * The signed-in user, kept in the HTTP session with the CSRF token of that session.
 */
public class OlapPrincipal implements Serializable
{
   private final String name;

   private final String roleName;

   /**
    * Null when the user has no tenant, so callers of getTenant() must check for null.
    */
   @Nullable
   private final OlapTenant tenant;

   private final String csrfToken;

   /**
    * Stores the values as given, without checks.
    */
   public OlapPrincipal(final String name, final String roleName, @Nullable final OlapTenant tenant, final String csrfToken)
   {
      this.name = name;
      this.roleName = roleName;
      this.tenant = tenant;
      this.csrfToken = csrfToken;
   }

   public String getName()
   {
      return name;
   }

   public String getRoleName()
   {
      return roleName;
   }

   @Nullable
   public OlapTenant getTenant()
   {
      return tenant;
   }

   public String getCSRFToken()
   {
      return csrfToken;
   }
}
