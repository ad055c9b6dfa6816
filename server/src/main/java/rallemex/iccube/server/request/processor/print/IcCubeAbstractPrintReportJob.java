/*
 * Base of report print jobs. Subclasses supply the report path, the optional parameters and the
 * optional state, and this class turns the path and parameters into the viewer URL the job's
 * browser opens. The constructor passes everything else to IcCubePrintJob.
 */
package rallemex.iccube.server.request.processor.print;

import rallemex.iccube.pub.principal.OlapPrincipal;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

/**
 * Print job of a report: the browser is sent to the report viewer with the report path and params.
 */
public abstract class IcCubeAbstractPrintReportJob extends IcCubePrintJob {

  public IcCubeAbstractPrintReportJob(
      IcCubePrintService printService,
      String requestUUID,
      OlapPrincipal requestingPrincipal,
      @Nullable String rootVersion,
      int timeout,
      IcCubePrintJobCommandLine commandLine
  ) {
    super(printService, requestUUID, requestingPrincipal, rootVersion, timeout, commandLine);
  }

  public abstract String getReportPath();

  public abstract @Nullable String getReportParams();

  /**
   * Not part of the URL built below.
   */
  public abstract @Nullable IcCubePrintState getReportState();

  @Override
  public String getChromeNavigateURL(String urlOrigin) {
    // e.g. "http://127.0.0.1:8282/icCube/report/viewer?reportPath=%2Fshared%2FSales&reportParams=..."
    String url = urlOrigin + "/icCube/report/viewer?reportPath=" + URLEncoder.encode(getReportPath(), StandardCharsets.UTF_8);
    // With null parameters the URL carries only reportPath; an empty string still adds an empty
    // reportParams. URLEncoder encodes a space as a plus, so the parameters "a b" are sent as
    // "a+b".
    String params = getReportParams();
    if (params != null) {
      url += "&reportParams=" + URLEncoder.encode(params, StandardCharsets.UTF_8);
    }
    return url;
  }
}
