/*
 * Discards every SMS: only creation is logged, and send does nothing, so notifications routed to
 * this service are silently dropped.
 */
package rallemex.iccube.notification.transporter.sms;

import rallemex.iccube.notification.OlapPhoneNumber;
import rallemex.iccube.olap.loggers.OlapLoggers;

public class OlapNotificationSmsNopService extends OlapNotificationSmsService {
  public OlapNotificationSmsNopService() {
    OlapLoggers.NOTIFICATION.info("[notification] SMS service (nop) created");
  }

  @Override
  public void send(OlapPhoneNumber from, OlapPhoneNumber[] to, String message) {
  }
}
