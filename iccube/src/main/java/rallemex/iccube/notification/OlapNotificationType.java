/*
 * Kinds of notification; only ALERT ones can be flagged for SMS.
 */
package rallemex.iccube.notification;

public enum OlapNotificationType {
  ALERT,
  STATUS,
}
