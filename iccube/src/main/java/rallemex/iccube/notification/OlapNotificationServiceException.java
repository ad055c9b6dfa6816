/*
 * Checked exception that a transport service throws when configuring it or building a transporter
 * fails.
 */
package rallemex.iccube.notification;

public class OlapNotificationServiceException extends Exception {
  public OlapNotificationServiceException(String message) {
    super(message);
  }

  public OlapNotificationServiceException(String message, Throwable cause) {
    super(message, cause);
  }
}
