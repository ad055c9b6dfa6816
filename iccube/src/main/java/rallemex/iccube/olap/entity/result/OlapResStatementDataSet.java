package rallemex.iccube.olap.entity.result;

/**
 * What an MDX statement gave back as a whole.
 */
public abstract class OlapResStatementDataSet {
    /**
     * What went wrong with the statement, for a failed one.
     */
    public abstract String getErrorMessage();
}
