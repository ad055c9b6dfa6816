package rallemex.iccube.notification;

import java.util.Date;

/**
 * Something the server tells its notification transporters about (an alert, a status).
 */
public class OlapNotification {
  private final OlapNotificationType type;
  private final String level;
  /**
   * The Date is stored and returned as the same instance.
   */
  private final Date date;
  private final ServerId serverId;
  private final OlapNotificationParams params;
  /**
   * Alerts say whether they are to be sent by SMS; other notifications always are.
   */
  private final boolean alertForSMS;

  public OlapNotification(OlapNotificationType type, String level, Date date, ServerId serverId, OlapNotificationParams params, boolean alertForSMS) {
    this.type = type;
    this.level = level;
    this.date = date;
    this.serverId = serverId;
    this.params = params;
    this.alertForSMS = alertForSMS;
  }

  public OlapNotificationType getType() {
    return type;
  }

  public String getLevel() {
    return level;
  }

  public Date getDate() {
    return date;
  }

  public ServerId getServerId() {
    return serverId;
  }

  public OlapNotificationParams getParams() {
    return params;
  }

  public boolean isAlert() {
    return type == OlapNotificationType.ALERT;
  }

  public boolean isAlertForSMS() {
    // A status notification returns false here even when it was built with alertForSMS set to
    // true.
    return isAlert() && alertForSMS;
  }

  public record ServerId(String id) {
    /**
     * The bare id, unlike toString, which gives the record form ServerId[id=...].
     */
    public String asString() {
      return id;
    }
  }
}
