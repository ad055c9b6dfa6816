/*
 * Holds the named values of one notification in a LinkedHashMap, so getNames lists them in
 * first-added order.
 */
package rallemex.iccube.notification;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Named values attached to a notification, kept in the order they were added.
 */
public class OlapNotificationParams {
  private final Map<String, Object> params = new LinkedHashMap<>();

  /**
   * Putting a name again replaces its value but keeps its first position; returns this so calls
   * can be chained.
   */
  public OlapNotificationParams add(String name, Object value) {
    params.put(name, value);
    return this;
  }

  @Nullable
  public Object getParam(String name) {
    return params.get(name);
  }

  @Nullable
  public String getParamAsString(String name) {
    // Null both when the name is absent and when null was stored under it.
    Object value = params.get(name);
    return value != null ? value.toString() : null;
  }

  public boolean isEmpty() {
    return params.isEmpty();
  }

  public Set<String> getNames() {
    return params.keySet();
  }
}
