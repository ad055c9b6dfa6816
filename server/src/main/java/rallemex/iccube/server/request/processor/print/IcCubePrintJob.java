/*
 * Holds the state shared by every print job: a fresh job id, the requesting principal, its timeout
 * and wait period, and the command line that drives printing. The constructor fixes all of these
 * and logs the creation; subclasses supply the navigation URL and may override the PDF name,
 * attachment type and widget getters, whose defaults describe a plain PDF print.
 */
package rallemex.iccube.server.request.processor.print;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.server.scheduler.definition.AlertAttachmentType;

import jakarta.servlet.http.HttpSession;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"RedundantSuppression", "unused"})
public abstract class IcCubePrintJob {

  protected final String uuid;
  protected final IcCubePrintServletHttpSession requestingPrincipalHttpSession;
  protected final IcCubePrintJobCommandLine commandLine;
  private final long startTimeMS;
  private final OlapPrincipal requestingPrincipal;
  private final @Nullable String rootVersion;
  private final int timeout;
  private final int waitPeriodMS;
  private final AtomicReference<Process> printingProcess;
  private final AtomicBoolean markedAsExpired;
  private final AtomicReference<HttpSession> session;
  private String requestUUID;

  public IcCubePrintJob(
      IcCubePrintService printService,
      String requestUUID,
      OlapPrincipal requestingPrincipal,
      @Nullable String rootVersion,
      int timeout,
      IcCubePrintJobCommandLine commandLine
  ) {
    // The job id is generated here and is distinct from the requestUUID supplied by the caller.
    this.uuid = UUID.randomUUID().toString();
    this.startTimeMS = System.currentTimeMillis();
    this.printingProcess = new AtomicReference<>();
    this.markedAsExpired = new AtomicBoolean(false);
    this.session = new AtomicReference<>();
    this.requestUUID = requestUUID;
    this.requestingPrincipal = requestingPrincipal;
    // This session object is built from the principal; subclasses push report state and patches
    // into it after this constructor returns.
    this.requestingPrincipalHttpSession = new IcCubePrintServletHttpSession(requestingPrincipal);
    this.rootVersion = rootVersion;
    // The requested timeout is passed through the print service, so getTimeout returns the value
    // it returns, not the raw argument.
    this.timeout = printService.setupTimeout(timeout);
    this.waitPeriodMS = printService.configuration.getWaitPeriodMS();
    this.commandLine = commandLine;
    OlapTenant tenant = requestingPrincipal.getTenant();
    String userName = requestingPrincipal.getName();
    // A principal without a tenant is logged as "none".
    String tenantName = tenant != null ? tenant.getName() : "none";
    OlapLoggers.PRINT.info("[printing] create job (" + uuid + ") (user:" + userName + ") (tenant:" + tenantName + ")");
  }

  // The session is empty until this is called, so getHttpSession returns null before attachment;
  // the atomic reference makes a value set on one thread visible to others.
  public void attachHttpSession(HttpSession session) {
    this.session.set(session);
  }

  public @Nullable HttpSession getHttpSession() {
    return session.get();
  }

  public boolean isMF() {
    return commandLine.isMF();
  }

  public String getUuid() {
    return uuid;
  }

  public String getRequestUUID() {
    return requestUUID;
  }

  public String getCSRFToken() {
    return requestingPrincipal.getCSRFToken();
  }

  public long getStartTimeMS() {
    return startTimeMS;
  }

  public int getTimeout() {
    return timeout;
  }

  public int getWaitPeriodMS() {
    return waitPeriodMS;
  }

  public boolean isInBrowser() {
    return false;
  }

  public abstract String getChromeNavigateURL(String urlOrigin);

  // The default name embeds the job id, e.g. "ic3report-<uuid>.pdf", so each job gets a distinct
  // file name.
  public String getPdfName() {
    return "ic3report-" + uuid + ".pdf";
  }

  public AlertAttachmentType getAttachmentType() {
    return AlertAttachmentType.PDF;
  }

  public @Nullable String getWidgetId() {
    return null;
  }

  public @Nullable String getWidgetFormat() {
    return null;
  }

  public @Nullable String getWidgetFileName() {
    return null;
  }

  public OlapPrincipal getRequestingPrincipal() {
    return requestingPrincipal;
  }

  public IcCubePrintServletHttpSession getRequestingPrincipalHttpSession() {
    return requestingPrincipalHttpSession;
  }

  public String processBodySize(String html) {
    return commandLine.processBodySize(html);
  }

  public IcCubePrintJobCommandLine getCommandLine() {
    return commandLine;
  }

  @Override
  public String toString() {
    return "[" + uuid + "]";
  }
}
