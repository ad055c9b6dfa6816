package rallemex.iccube.pub.tenant;

/**
 * The tenant a user belongs to.
 */
public class OlapTenant {
  /**
   * No equals override: two tenants with the same name are unequal.
   */
  private final String name;

  public OlapTenant(final String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

}
