/*
 * Thrown when a configured phone number, or a list of them, fails to parse.
 */
package rallemex.iccube.notification;

public class OlapPhoneNumberException extends Exception {
  public OlapPhoneNumberException(String message) {
    super(message);
  }
}
