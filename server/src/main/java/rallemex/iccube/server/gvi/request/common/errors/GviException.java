package rallemex.iccube.server.gvi.request.common.errors;

import rallemex.common.exception.ICdException;

/**
 * A query that fails with an error the client is told about.
 */
public class GviException extends Exception implements ICdException {

    private final GviError error;

    public GviException(GviError error) {
        // The message is the error's text form; callers get the error itself through getError.
        super(error.toString());
        this.error = error;
    }

    @Override
    public GviError getError() {
        return error;
    }
}
