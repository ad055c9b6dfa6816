/*
 * Contract of a notification channel: configure takes the service-wide definition, and transporter
 * builds one destination from a transporter definition. Both report failure as
 * OlapNotificationServiceException, and the service's id is read through getId.
 */
package rallemex.iccube.notification.transporter;

import rallemex.iccube.notification.OlapNotificationServiceException;
import rallemex.iccube.notification.OlapNotificationServiceTransporter;
import rallemex.iccube.notification.definition.OlapNotificationTransportServiceDefinition;
import rallemex.iccube.notification.definition.OlapNotificationTransporterDefinition;

/**
 * A way to send notifications (e.g. SMS), configured once, handing out transporters.
 */
public interface OlapNotificationTransportService {
  String getId();

  void configure(OlapNotificationTransportServiceDefinition configuration) throws OlapNotificationServiceException;

  OlapNotificationServiceTransporter transporter(OlapNotificationTransporterDefinition configuration) throws OlapNotificationServiceException;
}
