package rallemex.iccube.server.request.processor.print;

import rallemex.iccube.server.gvi.request.report.GviPrintParams;

import org.jetbrains.annotations.Nullable;

/**
 * Command line of a report viewer page: the viewer lays its pages out itself, so the page body is
 * handed on as it is.
 */
public class IcCubePrintJobCommandLineMF implements IcCubePrintJobCommandLine {

  public IcCubePrintJobCommandLineMF(String reportPath, @Nullable String reportParams, GviPrintParams printParams) {
    // The job itself keeps the report path, parameters and print parameters.
  }

  @Override
  public boolean isMF() {
    return true;
  }

  /**
   * Returns the same string it receives; no body-size processing is done for viewer pages.
   */
  @Override
  public String processBodySize(String html) {
    return html;
  }
}
