package rallemex.iccube.server.gvi.request.report;

import org.jetbrains.annotations.Nullable;

/**
 * What a print request asks for: the report (path and parameters), the PDF file name, the timeout
 * (not positive for the configured default) and the report patches, as JSON text.
 */
public class GviPrintParams {

  private final String reportPath;
  private final @Nullable String reportParams;
  private final @Nullable String fileName;
  private final int timeout;
  private final @Nullable String patches;

  /**
   * Values are kept exactly as given; nothing is parsed or checked here, so malformed JSON in
   * params or patches only shows where it is read.
   */
  public GviPrintParams(String reportPath, @Nullable String reportParams, @Nullable String fileName, int timeout, @Nullable String patches) {
    this.reportPath = reportPath;
    this.reportParams = reportParams;
    this.fileName = fileName;
    this.timeout = timeout;
    this.patches = patches;
  }

  public String getReportPath() {
    return reportPath;
  }

  public @Nullable String getReportParams() {
    return reportParams;
  }

  public @Nullable String getFileName() {
    return fileName;
  }

  public int getTimeout() {
    return timeout;
  }

  public @Nullable String getPatches() {
    return patches;
  }
}
