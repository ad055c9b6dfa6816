package rallemex.iccube.builder.errors;

import rallemex.common.exception.CdError;
import rallemex.common.exception.ICdException;

import java.io.Serializable;

/**
 * An error met while loading data; its message is the English text of its error.
 */
public class OlapBuilderErrorException extends RuntimeException implements ICdException {
    private final CdError error;

    public OlapBuilderErrorException(OlapBuilderErrorCode code, Serializable... params) {
        // No message goes to super: getMessage builds the English text from the error on each
        // call.
        error = new CdError(code, params);
    }

    @Override
    public CdError getError() {
        return error;
    }

    @Override
    public String getMessage() {
        return error.toString();
    }
}
