/*
 * Base for a GVI request. Each subclass names its schema, states whether it writes to that schema,
 * gives a user-facing type name and implements execute to turn a query context into a GviResponse.
 * Request metadata such as client UUID, version, locale, timestamp, window, widget, report and
 * audit path is held in mutable fields filled through setters. Overridable hooks return defaults
 * that subclasses can change: OTHER as kind and request type, monitored, and null for the cell
 * count maximum and timeout. Helper methods build the report repository context and fetch the docs
 * repository from the server context.
 */
package rallemex.iccube.server.gvi.request.common;

import rallemex.common.version.CdVersion;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.requesthandler.reporting.OlapReportRepositoryRequestContext;
import rallemex.iccube.request.request.IcCubeRequestType;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import org.jetbrains.annotations.Nullable;

public abstract class GviQuery {

    /**
     * Set once at construction, this is the identity the query reports in its tracking info.
     */
    protected final String clientUUID;

    @Nullable
    protected CdVersion version;

    @Nullable
    protected String rootVersion;

    @Nullable
    private String locale;

    @Nullable
    private Long timestamp;

    @Nullable
    private String windowUid;

    @Nullable
    private String widgetUid;

    private boolean noAutoCancel;

    @Nullable
    private String reportUUID;

    @Nullable
    private String auditReportPath;

    protected GviQuery(String uuid) {
        clientUUID = uuid;
    }

    /**
     * Wraps an error in a generic error response with no additional information.
     */
    public static GviResponse asError(GviError error) {
        return new GviGenericErrorResponse(error, null);
    }

    public boolean isForMdxConsole() {
        return false;
    }

    public IcCubeRequestType getRequestType() {
        return IcCubeRequestType.OTHER;
    }

    public String getClientUUID() {
        return clientUUID;
    }

    /**
     * Builds a one-line label for the query. With the defaults, a query with no schema and client
     * UUID u1 gives "OTHER (schema:none) " followed by the simple class name and " u1".
     */
    public String getTrackingInfo() {
        String kind = getKind().name();
        String schema = getSchema();
        String type = getClass().getSimpleName();
        String uuid = getClientUUID();

        return kind + " (" + (schema != null ? "schema:" + schema : "schema:none") + ") " + type + " " + uuid;
    }

    @Nullable
    public CdVersion getVersion() {
        return version;
    }

    public void setVersion(@Nullable CdVersion version) {
        this.version = version;
    }

    @Nullable
    public String getRootVersion() {
        return rootVersion;
    }

    public void setRootVersion(@Nullable String rootVersion) {
        this.rootVersion = rootVersion;
    }

    @Nullable
    public String getLocale() {
        return locale;
    }

    public void setLocale(@Nullable String locale) {
        this.locale = locale;
    }

    @Nullable
    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(@Nullable Long timestamp) {
        this.timestamp = timestamp;
    }

    @Nullable
    public String getWindowUid() {
        return windowUid;
    }

    public void setWindowUid(@Nullable String windowUid) {
        this.windowUid = windowUid;
    }

    @Nullable
    public String getWidgetUid() {
        return widgetUid;
    }

    public void setWidgetUid(@Nullable String widgetUid) {
        this.widgetUid = widgetUid;
    }

    @Nullable
    public String getReportUUID() {
        return reportUUID;
    }

    public void setReportUUID(@Nullable String reportUUID) {
        this.reportUUID = reportUUID;
    }

    @Nullable
    public String getAuditReportPath() {
        return auditReportPath;
    }

    public void setAuditReportPath(@Nullable String auditReportPath) {
        this.auditReportPath = auditReportPath;
    }

    public boolean isNoAutoCancel() {
        return noAutoCancel;
    }

    public void setNoAutoCancel(boolean noAutoCancel) {
        this.noAutoCancel = noAutoCancel;
    }

    @Nullable
    public String getMdxForCancelReport() {
        return null;
    }

    /**
     * Null means the query has no schema, which tracking info shows as schema:none.
     */
    @Nullable
    public abstract String getSchema();

    public abstract boolean isSchemaWrite();

    public String getInternalTypeName() {
        return getClass().getSimpleName();
    }

    public GviQueryKind getKind() {
        return GviQueryKind.OTHER;
    }

    public abstract String getUserFriendlyTypeName();

    public boolean isMonitored() {
        return true;
    }

    public abstract GviResponse execute(GviQueryContext queryContext);

    /**
     * The repository context carries the query's version as it stands at call time, so setVersion
     * must run first for a version to take effect.
     */
    protected IOlapDocsRequestContext createRepositoryContext(GviQueryContext queryContext) {
        IcCubeServerRequestContext serverRequestContext = queryContext.getIcCubeServerRequestContext();

        return new OlapReportRepositoryRequestContext(serverRequestContext, version, null);
    }

    /**
     * Looks the repository up through the application context, using the query context's runtime
     * view.
     */
    protected OlapDocsRepository getDocsRepository(GviQueryContext queryContext) {
        IcCubeServerRequestContext serverRequestContext = queryContext.getIcCubeServerRequestContext();

        return serverRequestContext.getApplicationContext().getDocsRepository(queryContext.asRuntimeContext());
    }

    /**
     * Both defaults return null. Subclasses that carry a cell count maximum or a timeout in
     * seconds override them.
     */
    @Nullable
    public Integer getCellCountMax() {
        return null;
    }

    @Nullable
    public Integer getTimeoutS() {
        return null;
    }
}
