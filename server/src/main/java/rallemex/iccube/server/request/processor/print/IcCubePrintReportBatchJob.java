/*
 * Describes a print job for one report, built from print parameters and an optional saved report
 * state, producing a PDF or, for a widget export, a file in the widget's format. The constructor
 * passes the report path, parameters and timeout to the base job with an MF command line, then
 * hands the state and patches to the principal's print session. File names are worked out here:
 * the PDF name once at construction, the widget file name on each call from the PDF name, widget
 * id and format.
 */
package rallemex.iccube.server.request.processor.print;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.gvi.request.report.GviPrintParams;
import rallemex.iccube.server.scheduler.definition.AlertAttachmentType;

import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;

public class IcCubePrintReportBatchJob extends IcCubeAbstractPrintReportJob {

  private final String reportPath;
  private final @Nullable String reportParams;
  private final @Nullable IcCubePrintState reportState;
  private final String pdfName;
  private final @Nullable String widgetId;
  private final @Nullable String widgetFormat;
  private final @Nullable String widgetFileName;
  private final AlertAttachmentType attachmentType;

  public IcCubePrintReportBatchJob(
      IcCubePrintService printService,
      String requestUUID,
      OlapPrincipal principal,
      GviPrintParams printParams,
      @Nullable IcCubePrintState reportState
  ) {
    // The short form prints a PDF with no widget id, format or file name.
    this(printService, requestUUID, principal, printParams, reportState, AlertAttachmentType.PDF, null, null, null);
  }

  public IcCubePrintReportBatchJob(
      IcCubePrintService printService,
      String requestUUID,
      OlapPrincipal principal,
      GviPrintParams printParams,
      @Nullable IcCubePrintState reportState,
      AlertAttachmentType attachmentType,
      @Nullable String widgetId,
      @Nullable String widgetFormat,
      @Nullable String widgetFileName
  ) {
    // The base job gets no root version and a command line built from the same report path and
    // parameters kept in the fields below.
    super(
        printService,
        requestUUID,
        principal,
        null,
        printParams.getTimeout(),
        new IcCubePrintJobCommandLineMF(printParams.getReportPath(), printParams.getReportParams(), printParams)
    );
    this.reportPath = printParams.getReportPath();
    this.reportParams = printParams.getReportParams();
    this.reportState = reportState;
    this.attachmentType = attachmentType;
    // The PDF name is fixed once here, so later changes to the print parameters do not affect it.
    this.pdfName = setupPdfName(reportPath, printParams.getFileName());
    // These calls need the session created by the base constructor, so they must come after super.
    requestingPrincipalHttpSession.setReportState(reportState);
    requestingPrincipalHttpSession.setReportPatches(printParams.getPatches());
    if (reportState == null) {
      if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
        OlapLoggers.DOC_REPOSITORY.debug("[docs] set report state: none");
      }
    } else {
      if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
        OlapLoggers.DOC_REPOSITORY.debug("[docs] set report state: ok");
      }
    }
    this.widgetId = widgetId;
    this.widgetFormat = widgetFormat;
    this.widgetFileName = widgetFileName;
  }

  /**
   * A given file name is kept when it already ends in ".pdf" in any case, otherwise ".pdf" is
   * appended: "q1" gives "q1.pdf" and "Q1.PDF" stays as is.
   */
  private static String setupPdfName(String reportPath, @Nullable String fileName) {
    if (fileName != null) {
      if (fileName.toLowerCase().endsWith(".pdf")) {
        return fileName;
      }
      return fileName + ".pdf";
    }
    String name = "icCube-report.pdf";
    // Without a file name the last path segment is used: "/shared/sales/Overview" gives
    // "Overview.pdf". A path of "/" splits into no parts and keeps the default name, and a null
    // path throws inside the try and also falls back to it.
    try {
      String[] parts = reportPath.split("/");
      if (parts != null && parts.length > 0) {
        name = parts[parts.length - 1] + ".pdf";
      }
    } catch (RuntimeException ex) {
      OlapLoggers.PRINT.warn("[printing] could not setup the report PDF name for : " + reportPath, ex);
    }
    return name;
  }

  @Override
  public String getReportPath() {
    return reportPath;
  }

  @Override
  public @Nullable String getReportParams() {
    return reportParams;
  }

  @Override
  public @Nullable IcCubePrintState getReportState() {
    return reportState;
  }

  @Override
  public String getPdfName() {
    return pdfName;
  }

  @Override
  public AlertAttachmentType getAttachmentType() {
    return attachmentType;
  }

  @Override
  public @Nullable String getWidgetId() {
    return widgetId;
  }

  @Override
  public String getWidgetFormat() {
    // A null or blank format defaults to "xlsx"; any other format is lower-cased, so "CSV" becomes
    // "csv".
    return CdStringUtils.isNotNullAndNotBlank(widgetFormat) ? widgetFormat.toLowerCase() : "xlsx";
  }

  @Override
  public String getWidgetFileName() {
    // The extension follows getWidgetFormat, so a given name "data" with no format becomes
    // "data.xlsx", while "Data.XLSX" is kept because the suffix test ignores case.
    String ext = "." + getWidgetFormat();
    if (CdStringUtils.isNotNullAndNotBlank(widgetFileName)) {
      if (widgetFileName.toLowerCase().endsWith(ext)) {
        return widgetFileName;
      }
      return widgetFileName + ext;
    }
    // Without a widget file name, the widget id and extension are spliced into the PDF name, e.g.
    // "Sales.pdf" with widget "w1" and xlsx gives "Sales.w1.xlsx"; replace acts on every ".pdf"
    // occurrence, in any case, as the PDF name may end in ".PDF".
    return getPdfName().replaceAll("(?i)\\.pdf", Matcher.quoteReplacement("." + widgetId + ext));
  }
}
