/*
 * Base class for SMS transport services. configure reads the service id, a required permalink and
 * an optional message template from the service definition. transporter then builds one
 * transporter per definition, bound to this service, with its sender and recipients already
 * parsed. Subclasses provide only send, which every transporter calls with the finished text.
 */
package rallemex.iccube.notification.transporter.sms;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.notification.OlapNotificationServiceException;
import rallemex.iccube.notification.OlapNotificationServiceTransporter;
import rallemex.iccube.notification.OlapPhoneNumber;
import rallemex.iccube.notification.OlapPhoneNumberException;
import rallemex.iccube.notification.definition.OlapNotificationTransportServiceDefinition;
import rallemex.iccube.notification.definition.OlapNotificationTransporterDefinition;
import rallemex.iccube.notification.transporter.OlapNotificationTransportService;
import rallemex.iccube.olap.loggers.OlapLoggers;

import org.jetbrains.annotations.Nullable;

public abstract class OlapNotificationSmsService implements OlapNotificationTransportService {
  public static final String PERMALINK = "icCube.permalink";
  public static final String TEMPLATE = "icCube.message.template";

  private String id;
  private String permalink;
  @Nullable
  private String template;

  protected OlapNotificationSmsService() {
  }

  @Override
  public String getId() {
    return id;
  }

  public String getPermalink() {
    // Returns an empty string rather than null, so that message building can call replace on it
    // before configure has stored a value.
    return (permalink != null) ? permalink : "";
  }

  @Nullable
  public String getTemplate() {
    return template;
  }

  @Override
  public void configure(OlapNotificationTransportServiceDefinition configuration) throws OlapNotificationServiceException {
    id = configuration.getId();
    permalink = configuration.getConfigurationProperty(PERMALINK);
    // A missing or blank permalink rejects the whole configuration. The template may be absent,
    // and it is logged as null in that case.
    if (CdStringUtils.isNullOrBlank(permalink))
      throw new OlapNotificationServiceException("SMS missing " + PERMALINK + " property");
    template = configuration.getConfigurationProperty(TEMPLATE);
    OlapLoggers.SERVER.info("[notification] SMS service permaLink : " + permalink);
    OlapLoggers.SERVER.info("[notification] SMS service  template : " + template);
  }

  @Override
  public OlapNotificationServiceTransporter transporter(OlapNotificationTransporterDefinition configuration) throws OlapNotificationServiceException {
    try {
      String id = configuration.getId();
      String from = configuration.getConfigurationProperty("from");
      if (CdStringUtils.isNullOrBlank(from))
        throw new OlapNotificationServiceException("SMS transported error : null/blank 'from' configuration");
      String to = configuration.getConfigurationProperty("to");
      if (CdStringUtils.isNullOrBlank(to))
        throw new OlapNotificationServiceException("SMS transported error : null/blank 'to' configuration");
      // The constructor parses both numbers. A malformed number raises OlapPhoneNumberException,
      // which is wrapped below so callers see only the service exception.
      return new OlapNotificationSmsServiceTransporter(this, id, from, to);
    } catch (OlapPhoneNumberException ex) {
      throw new OlapNotificationServiceException("SMS transporter error", ex);
    }
  }

  /**
   * Receives the resolved sender, the recipients and the final message text. Each subclass decides
   * how to deliver them.
   */
  public abstract void send(OlapPhoneNumber from, OlapPhoneNumber[] to, String message);
}
