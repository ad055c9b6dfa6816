/*
 * Base of the configuration objects: an id plus a map of string properties, kept as the reference
 * passed in, not copied.
 */
package rallemex.iccube.notification.definition;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * An id and the configuration properties that go with it.
 */
public abstract class OlapNotificationDefinition {
  private final String id;
  private final Map<String, String> properties;

  protected OlapNotificationDefinition(String id, Map<String, String> properties) {
    this.id = id;
    this.properties = properties;
  }

  public String getId() {
    return id;
  }

  @Nullable
  public String getConfigurationProperty(String name) {
    // Null when the map holds no value for that name.
    return properties.get(name);
  }
}
