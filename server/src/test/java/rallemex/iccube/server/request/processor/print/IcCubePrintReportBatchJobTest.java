/*
 * Checks how a print batch job turns print parameters into a timeout, output file names, a viewer
 * URL for the headless browser and a session that carries the caller's principal, report state and
 * patches. One shared service, built from an XML configuration, supplies the timeout limits. Each
 * test builds jobs with the short or the long constructor and asserts the values they derive.
 */
package rallemex.iccube.server.request.processor.print;

import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.server.gvi.request.report.GviPrintParams;
import rallemex.iccube.server.scheduler.definition.AlertAttachmentType;

import jakarta.xml.bind.JAXB;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class IcCubePrintReportBatchJobTest {

  /**
   * The default timeout of 30 s and the maximum of 120 s drive the timeout assertions below.
   */
  private static final IcCubePrintService SERVICE = new IcCubePrintService(JAXB.unmarshal(new StringReader(
      "<print><defaultTimeoutS>30</defaultTimeoutS><maxTimeoutS>120</maxTimeoutS><waitPeriodMS>250</waitPeriodMS></print>"),
      IcCubePrintServiceConfiguration.class));

  private static final OlapPrincipal PRINCIPAL = new OlapPrincipal("demo", "role", new OlapTenant("acme"), "token");

  @Test
  void reportJobFromPrintParams() {
    final IcCubePrintState state = new IcCubePrintState("{\"page\":2}");
    final GviPrintParams params = new GviPrintParams("/shared/Sales", "{\"year\":2024}", null, 0, "[{\"op\":\"x\"}]");
    final IcCubePrintReportBatchJob job = new IcCubePrintReportBatchJob(SERVICE, "req-1", PRINCIPAL, params, state);

    // The params ask for a timeout of 0, so the job falls back to the 30 s default.
    assertEquals(30, job.getTimeout());
    // The PDF name is the last path segment, "Sales", with ".pdf" added.
    assertEquals("Sales.pdf", job.getPdfName());
    // The path and the params are URL-encoded as query values after the given base URL and the
    // viewer path.
    assertEquals("http://127.0.0.1:8282/icCube/report/viewer?reportPath=%2Fshared%2FSales&reportParams=%7B%22year%22%3A2024%7D",
        job.getChromeNavigateURL("http://127.0.0.1:8282"));

    // The session holds the very objects passed in, so the checks use assertSame and not equality.
    final IcCubePrintServletHttpSession session = job.getRequestingPrincipalHttpSession();
    assertSame(PRINCIPAL, session.getAttribute(IcCubePrintServletHttpSession.PRINCIPAL));
    assertSame(state, session.getAttribute(IcCubePrintServletHttpSession.REPORT_STATE));
    assertEquals("[{\"op\":\"x\"}]", session.getAttribute(IcCubePrintServletHttpSession.REPORT_PATCHES));
  }

  @Test
  void timeoutIsCappedAndNamesFollowTheirRules() {
    final OlapPrincipal noTenant = new OlapPrincipal("demo", "role", null, "token");
    final IcCubePrintReportBatchJob job = new IcCubePrintReportBatchJob(SERVICE, "req-2", noTenant,
        new GviPrintParams("/shared/Sales", null, null, 500, null), null, AlertAttachmentType.PDF, "w1", "CSV", null);
    // The requested 500 s is capped to the 120 s maximum.
    assertEquals(120, job.getTimeout());
    // The report name, the widget id and the format in lower case are joined with dots.
    assertEquals("Sales.w1.csv", job.getWidgetFileName());
    // When the report params are null, the reportParams query value is left out.
    assertEquals("http://h/icCube/report/viewer?reportPath=%2Fshared%2FSales", job.getChromeNavigateURL("http://h"));
    assertNull(job.getRequestingPrincipalHttpSession().getAttribute(IcCubePrintServletHttpSession.REPORT_STATE));

    // An explicit name with no extension gets ".pdf". A name that already ends in ".PDF" is kept,
    // so the extension check ignores case.
    final GviPrintParams named = new GviPrintParams("/a/b", null, "Report", -1, null);
    assertEquals("Report.pdf", new IcCubePrintReportBatchJob(SERVICE, "r", noTenant, named, null).getPdfName());
    final GviPrintParams upper = new GviPrintParams("/a/b", null, "Report.PDF", -1, null);
    assertEquals("Report.PDF", new IcCubePrintReportBatchJob(SERVICE, "r", noTenant, upper, null).getPdfName());
    // When no format is given, an explicit widget file name gets ".xlsx". A name that already ends
    // in the format, in any case, is kept.
    assertEquals("out.xlsx", new IcCubePrintReportBatchJob(SERVICE, "r", noTenant, named, null, AlertAttachmentType.PDF, "w", null, "out").getWidgetFileName());
    assertEquals("out.CSV", new IcCubePrintReportBatchJob(SERVICE, "r", noTenant, named, null, AlertAttachmentType.PDF, "w", "csv", "out.CSV").getWidgetFileName());
  }
}
