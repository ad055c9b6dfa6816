/*
 * Configuration of a whole transport service, given to its configure method; it adds nothing to
 * the base id and properties.
 */
package rallemex.iccube.notification.definition;

import java.util.Map;

/**
 * The configuration of a transport service.
 */
public class OlapNotificationTransportServiceDefinition extends OlapNotificationDefinition {
  public OlapNotificationTransportServiceDefinition(String id, Map<String, String> properties) {
    super(id, properties);
  }
}
