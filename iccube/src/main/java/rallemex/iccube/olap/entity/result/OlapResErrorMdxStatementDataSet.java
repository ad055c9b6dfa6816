package rallemex.iccube.olap.entity.result;

import rallemex.common.exception.ICdException;
import rallemex.iccube.olap.eval.exception.OlapEvaluationException;

/**
 * A statement that failed: the exception that stopped it, carrying its error and location.
 */
public class OlapResErrorMdxStatementDataSet extends OlapResStatementDataSet {
    /**
     * Kept with its concrete type; getException hands it out only as ICdException, which carries
     * the error.
     */
    private final OlapEvaluationException exception;

    public OlapResErrorMdxStatementDataSet(OlapEvaluationException exception) {
        this.exception = exception;
    }

    public ICdException getException() {
        return exception;
    }

    /**
     * In English; the error gives its text in other languages.
     */
    @Override
    public String getErrorMessage() {
        // Same text as getException().getMessage().
        return exception.getMessage();
    }
}
