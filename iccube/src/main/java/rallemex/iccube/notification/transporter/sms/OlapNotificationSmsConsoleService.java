/*
 * Writes each SMS to the notification log at warn level instead of delivering it. The sender, the
 * comma-joined recipients, the message length and the text appear between ruled lines.
 */
package rallemex.iccube.notification.transporter.sms;

import rallemex.iccube.notification.OlapPhoneNumber;
import rallemex.iccube.olap.loggers.OlapLoggers;

import org.apache.commons.lang3.StringUtils;

public class OlapNotificationSmsConsoleService extends OlapNotificationSmsService {
  public OlapNotificationSmsConsoleService() {
    OlapLoggers.NOTIFICATION.info("[notification] SMS service (console) created");
  }

  @Override
  public void send(OlapPhoneNumber from, OlapPhoneNumber[] to, String message) {
    // The empty line sets the SMS block apart from the log output before it.
    OlapLoggers.NOTIFICATION.warn("");
    OlapLoggers.NOTIFICATION.warn("- SMS -----------------------------------------------------------------------------------");
    OlapLoggers.NOTIFICATION.warn("FROM     : " + from.toString());
    OlapLoggers.NOTIFICATION.warn("TO       : " + StringUtils.join(to, ","));
    // This line holds only the character count, and the text follows on its own line, so a
    // multi-line body keeps its layout.
    OlapLoggers.NOTIFICATION.warn("MESSAGE  : " + message.length());
    OlapLoggers.NOTIFICATION.warn(message);
    OlapLoggers.NOTIFICATION.warn("-----------------------------------------------------------------------------------------");
  }
}
