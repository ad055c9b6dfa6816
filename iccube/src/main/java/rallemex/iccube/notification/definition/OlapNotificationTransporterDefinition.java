package rallemex.iccube.notification.definition;

import java.util.Map;

/**
 * The configuration of one transporter of a transport service.
 */
public class OlapNotificationTransporterDefinition extends OlapNotificationDefinition {
  /**
   * It has the same shape as the service definition, and only the type tells the two apart.
   */
  public OlapNotificationTransporterDefinition(String id, Map<String, String> properties) {
    super(id, properties);
  }
}
