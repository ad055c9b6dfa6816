package rallemex.iccube.gwt.server.reporting.repository;

/**
 * The repository of the reports and documents. No request of this server reads or writes
 * documents yet; the GVI queries reach it through their context.
 */
public class OlapDocsRepository
{
}
