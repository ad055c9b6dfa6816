/*
 * Turns notifications into SMS messages and hands them to the owning service's send. The sender
 * and the default recipients are parsed once at construction, and the raw strings are kept for
 * asLogInfo. For each notification, handleNotification builds the text, picks the recipients and
 * drops alerts not flagged for SMS. An ALERT may override the recipients through its "SMS To"
 * parameter and the text through "SMS Message". Otherwise a generic status summary listing every
 * parameter is sent.
 */
package rallemex.iccube.notification.transporter.sms;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.notification.OlapNotification;
import rallemex.iccube.notification.OlapNotificationParams;
import rallemex.iccube.notification.OlapNotificationServiceTransporter;
import rallemex.iccube.notification.OlapNotificationType;
import rallemex.iccube.notification.OlapPhoneNumber;
import rallemex.iccube.notification.OlapPhoneNumberException;
import rallemex.iccube.olap.loggers.OlapLoggers;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public class OlapNotificationSmsServiceTransporter extends OlapNotificationServiceTransporter {
  private final OlapNotificationSmsService service;
  private final String id;
  private final String from;
  private final OlapPhoneNumber fromPhone;
  private final String to;
  private final OlapPhoneNumber[] toPhones;

  public OlapNotificationSmsServiceTransporter(OlapNotificationSmsService service, String id, String from, String to) throws OlapPhoneNumberException {
    this.service = service;
    this.id = id;
    this.fromPhone = OlapPhoneNumber.parse(from);
    this.from = from;
    this.toPhones = OlapPhoneNumber.parseList(to);
    this.to = to;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String asLogInfo() {
    StringBuilder info = new StringBuilder(this.id);
    info.append(" [service:").append(this.service.getId()).append("]");
    info.append(" [from:").append(this.from).append("]");
    info.append(" [to:").append(this.to).append("]");
    return info.toString();
  }

  @Override
  public void handleNotification(OlapNotification notification) {
    // The text and the recipients are resolved before the skip check, so the debug lines can name
    // the recipients even when an alert is ignored.
    String message = getMessage(this.service, notification);
    OlapPhoneNumber fromPhone = getFromPhone(notification);
    OlapPhoneNumber[] toPhones = getToPhones(notification);
    if (OlapLoggers.NOTIFICATION.isDebugEnabled())
      OlapLoggers.NOTIFICATION.debug("[notification] SMS [...] to " + Arrays.toString(toPhones));
    // Only alerts can be skipped here: a non-alert notification is always sent.
    if (notification.isAlert() && !notification.isAlertForSMS()) {
      if (OlapLoggers.NOTIFICATION.isDebugEnabled())
        OlapLoggers.NOTIFICATION.debug("[notification] SMS * ALERT IS IGNORED * [...] to " + Arrays.toString(toPhones));
      return;
    }
    this.service.send(fromPhone, toPhones, message);
  }

  private OlapPhoneNumber getFromPhone(OlapNotification notification) {
    // Always returns the configured sender. The notification is not consulted.
    return this.fromPhone;
  }

  private OlapPhoneNumber[] getToPhones(OlapNotification notification) {
    // Only ALERT notifications may replace the recipients. If they carry none, the list parsed
    // from the 'to' configuration is used.
    if (OlapNotificationType.ALERT == notification.getType()) {
      OlapPhoneNumber[] phones = getToPhonesFromAlert(notification);
      if (phones != null)
        return phones;
    }
    return this.toPhones;
  }

  @Nullable
  private OlapPhoneNumber[] getToPhonesFromAlert(final OlapNotification notification) {
    OlapNotificationParams params = notification.getParams();
    // The parameter is cast to a phone-number array. A null or empty array counts as absent and
    // returns null, which makes the caller fall back to the configured list.
    OlapPhoneNumber[] phones = (OlapPhoneNumber[]) params.getParam("SMS To");
    if ((phones != null) && (phones.length > 0))
      return phones;
    return null;
  }

  private static String getMessage(OlapNotificationSmsService service, OlapNotification notification) {
    // An alert with a non-blank "SMS Message" sends that text as is, after substitution. Every
    // other notification gets the status, type, date and server block.
    if (OlapNotificationType.ALERT == notification.getType()) {
      String body = getMessageFromAlert(service, notification);
      if (body != null)
        return body;
    }
    StringBuilder body = new StringBuilder();
    body.append("Status : ").append(notification.getLevel()).append("\n");
    body.append("Type   : ").append(notification.getType()).append("\n");
    body.append("Date   : ").append(notification.getDate()).append("\n");
    body.append("icCube : ").append(notification.getServerId().asString()).append("\n");
    body.append("-").append("\n");
    OlapNotificationParams params = notification.getParams();
    // The parameter lines and the second dash line are written only when at least one parameter
    // exists.
    if (!params.isEmpty()) {
      for (String name : params.getNames()) {
        body.append(name).append(" : ").append(params.getParamAsString(name)).append("\n");
      }
      body.append("-").append("\n");
    }
    return body.toString();
  }

  @Nullable
  private static String getMessageFromAlert(OlapNotificationSmsService service, OlapNotification notification) {
    OlapNotificationParams params = notification.getParams();
    String body = params.getParamAsString("SMS Message");
    // A missing or blank message returns null, so getMessage builds the generic body instead.
    if (CdStringUtils.isNotNullAndNotBlank(body)) {
      String dashboard = params.getParamAsString("SMS DASHBOARD");
      // replaces the $dashboard$ placeholder with the permalink pointing to the encoded report
      if (CdStringUtils.isNotNullAndNotBlank(dashboard) && body.contains("$dashboard$")) {
        String permaLinkTemplate = service.getPermalink();
        // The dashboard value is URL-encoded in UTF-8 before it goes into the permalink. For
        // example, dashboard "a b" with permalink "p?$ic3report$" gives "p?ic3report=a+b", and
        // that text then replaces each $dashboard$ in the body.
        String ic3report = "ic3report=" + URLEncoder.encode(dashboard, StandardCharsets.UTF_8);
        body = body.replace("$dashboard$", permaLinkTemplate.replace("$ic3report$", ic3report));
      }
      String template = service.getTemplate();
      // The template wraps the already substituted message at $ic3message$. Any other placeholder
      // in the template, such as $dashboard$, is left untouched.
      if (CdStringUtils.isNotNullAndNotBlank(template)) {
        body = template.replace("$ic3message$", body);
      }
      return body;
    }
    return null;
  }
}
