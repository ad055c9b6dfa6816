/*
 * Bundles a server request context with an optional client version and report path, as the value
 * the documents repository receives through IOlapDocsRequestContext; all three are final and set
 * once by the constructor.
 */
package rallemex.iccube.gwt.server.requesthandler.reporting;

import rallemex.common.version.CdVersion;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import org.jetbrains.annotations.Nullable;

/**
 * The documents repository's view of a server request and the client version asking.
 */
public class OlapReportRepositoryRequestContext implements IOlapDocsRequestContext {

    /**
     * The request that the repository operation belongs to; unlike the other two fields it is not
     * marked nullable.
     */
    private final IcCubeServerRequestContext<?, ?> requestContext;

    @Nullable
    private final CdVersion version;

    @Nullable
    private final String reportPath;

    /**
     * Stores its arguments as given, with no checks or copies.
     */
    public OlapReportRepositoryRequestContext(IcCubeServerRequestContext<?, ?> requestContext, @Nullable CdVersion version,
                                              @Nullable String reportPath) {
        this.requestContext = requestContext;
        this.version = version;
        this.reportPath = reportPath;
    }
}
