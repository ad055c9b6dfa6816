package rallemex.iccube.pub.tenant;

/**
 * Placeholder holding only what the print jobs call; the server core issue writes the real class.
 */
public class OlapTenant {
  private final String name;

  public OlapTenant(final String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

}
