/*
 * Drives the SMS notification service through its console implementation and reads back what it
 * logs. The constructor attaches a fresh writer appender to the "icCube.notification" logger, so
 * each test instance sees only the lines logged after its own construction. transporter()
 * configures a service with a permalink and, on request, a message template, then builds a
 * transporter with a sender and two recipients. The tests send alert and status notifications and
 * match the logged text. The last test uses the no-op implementation to check configuration and
 * phone-number failures.
 */
package rallemex.iccube.notification.transporter.sms;

import rallemex.iccube.notification.OlapNotification;
import rallemex.iccube.notification.OlapNotificationParams;
import rallemex.iccube.notification.OlapNotificationServiceException;
import rallemex.iccube.notification.OlapNotificationServiceTransporter;
import rallemex.iccube.notification.OlapNotificationType;
import rallemex.iccube.notification.OlapPhoneNumberException;
import rallemex.iccube.notification.definition.OlapNotificationTransportServiceDefinition;
import rallemex.iccube.notification.definition.OlapNotificationTransporterDefinition;

import java.io.StringWriter;
import java.util.Date;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class OlapNotificationSmsServiceTest
{
   /**
    * Server id shared by every notification; it appears as the "icCube" line of a status message.
    */
   private static final OlapNotification.ServerId SERVER = new OlapNotification.ServerId("srv-1");

   /**
    * Per-instance sink, so assertions only see text logged after this instance attached its
    * appender.
    */
   private final StringWriter log = new StringWriter();

   OlapNotificationSmsServiceTest()
   {
      // The nanoTime suffix gives each appender a distinct name, and the "%m%n" pattern writes
      // just the message and a line break, so assertions can match raw text.
      final WriterAppender appender = WriterAppender.newBuilder().setName("sms-" + System.nanoTime()).setTarget(log)
            .setLayout(PatternLayout.newBuilder().withPattern("%m%n").build()).build();
      // The appender is started before it is attached so that it accepts events as soon as the
      // logger routes them.
      appender.start();
      ((LoggerContext) LogManager.getContext(false)).getLogger("icCube.notification").addAppender(appender);
   }

   /**
    * A null template configures only the permalink; any other argument also sets the template
    * "[ic3] $ic3message$", whatever text is passed.
    */
   private static OlapNotificationServiceTransporter transporter(String template) throws OlapNotificationServiceException
   {
      final OlapNotificationSmsService service = new OlapNotificationSmsConsoleService();
      service.configure(new OlapNotificationTransportServiceDefinition("sms", template == null
            ? Map.of(OlapNotificationSmsService.PERMALINK, "http://localhost/view?$ic3report$")
            : Map.of(OlapNotificationSmsService.PERMALINK, "http://localhost/view?$ic3report$", OlapNotificationSmsService.TEMPLATE, "[ic3] $ic3message$")));
      // The "to" value holds two numbers separated by ", " with spaces and punctuation inside
      // each, to test how the list is parsed and rejoined.
      return service.transporter(new OlapNotificationTransporterDefinition("ops", Map.of("from", "+41 (22) 555-01.02", "to", "+1 555 0100, 0044 20 7946 0000")));
   }

   @Test
   void alertMessageIsSentToTheConsole() throws Exception
   {
      // The message carries a $dashboard$ placeholder that the "SMS DASHBOARD" path fills in.
      final OlapNotificationParams params = new OlapNotificationParams().add("SMS Message", "Sales dropped, see $dashboard$").add("SMS DASHBOARD", "shared:/Sales KPI");
      transporter("with template").handleNotification(new OlapNotification(OlapNotificationType.ALERT, "WARN", new Date(), SERVER, params, true));

      final String text = log.toString();
      assertTrue(text.contains("FROM     : +41 (22) 555-01.02"), text);
      // The ", " separator is rejoined as "," while the spaces inside each number are kept.
      assertTrue(text.contains("TO       : +1 555 0100,0044 20 7946 0000"), text);
      // The dashboard path is URL-encoded as the ic3report value ("shared:/Sales KPI" becomes
      // "shared%3A%2FSales+KPI"), substituted into the permalink, and the whole message is wrapped
      // by the template.
      assertTrue(text.contains("[ic3] Sales dropped, see http://localhost/view?ic3report=shared%3A%2FSales+KPI"), text);
   }

   @Test
   void statusMessageListsEveryParam() throws Exception
   {
      final OlapNotificationParams params = new OlapNotificationParams().add("schema", "Sales").add("rows", 42);
      transporter(null).handleNotification(new OlapNotification(OlapNotificationType.STATUS, "INFO", new Date(), SERVER, params, false));

      final String text = log.toString();
      assertTrue(text.contains("Status : INFO\nType   : STATUS\n"), text);
      // Each param is listed as "name : value" between two "-" lines, in the order it was added.
      assertTrue(text.contains("icCube : srv-1\n-\nschema : Sales\nrows : 42\n-\n"), text);
   }

   @Test
   void alertNotForSmsIsSkipped() throws Exception
   {
      // Same alert type as the first test, but with the last argument false.
      transporter(null).handleNotification(new OlapNotification(OlapNotificationType.ALERT, "WARN", new Date(), SERVER, new OlapNotificationParams(), false));
      // Lines ending in "created" are removed first, so this passes only if no other text was
      // logged for the alert.
      assertEquals("", log.toString().replaceAll(".*created\\R", ""));
   }

   @Test
   void configurationErrors()
   {
      final OlapNotificationSmsService service = new OlapNotificationSmsNopService();
      // Empty properties, with no permalink, make configure fail.
      assertThrows(OlapNotificationServiceException.class, () -> service.configure(new OlapNotificationTransportServiceDefinition("sms", Map.of())));

      final OlapNotificationServiceException blankTo = assertThrows(OlapNotificationServiceException.class,
            () -> service.transporter(new OlapNotificationTransporterDefinition("t", Map.of("from", "+1 555", "to", " "))));
      // A blank recipient list is rejected and the message names the 'to' property.
      assertTrue(blankTo.getMessage().contains("'to'"));

      final OlapNotificationServiceException badNumber = assertThrows(OlapNotificationServiceException.class,
            () -> service.transporter(new OlapNotificationTransporterDefinition("t", Map.of("from", "+1 555", "to", "555-0100, call me"))));
      // "call me" is not a phone number; the failure arrives wrapped, with the
      // OlapPhoneNumberException as its cause.
      assertInstanceOf(OlapPhoneNumberException.class, badNumber.getCause());
   }
}
