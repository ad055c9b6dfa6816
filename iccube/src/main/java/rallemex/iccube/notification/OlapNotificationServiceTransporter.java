package rallemex.iccube.notification;

/**
 * One configured destination of a transport service (e.g. a list of phone numbers).
 */
public abstract class OlapNotificationServiceTransporter {
  public abstract String getId();

  public abstract String asLogInfo();

  /**
   * Declares no checked exception, so implementations cannot throw
   * OlapNotificationServiceException from here.
   */
  public abstract void handleNotification(OlapNotification notification);
}
