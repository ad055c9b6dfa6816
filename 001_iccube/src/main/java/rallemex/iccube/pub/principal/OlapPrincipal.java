package rallemex.iccube.pub.principal;

import rallemex.iccube.pub.tenant.OlapTenant;

import org.jetbrains.annotations.Nullable;

/**
 * Placeholder holding only what the print jobs call; the server core issue writes the real class.
 */
public class OlapPrincipal {
  private final String name;
  private final @Nullable OlapTenant tenant;
  private final String csrfToken;

  public OlapPrincipal(final String name, @Nullable final OlapTenant tenant, final String csrfToken) {
    this.name = name;
    this.tenant = tenant;
    this.csrfToken = csrfToken;
  }

  public String getName() {
    return this.name;
  }

  public @Nullable OlapTenant getTenant() {
    return this.tenant;
  }

  public String getCSRFToken() {
    return this.csrfToken;
  }

}
