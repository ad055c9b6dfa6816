package rallemex.iccube.gwt.server.reporting.repository;

/**
 * The request on whose behalf the documents repository is read.
 */
public interface IOlapDocsRequestContext
{
}
