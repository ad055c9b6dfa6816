package rallemex.iccube.server.gvi.request.parser;

import rallemex.common.exception.ICdException;
import rallemex.iccube.server.gvi.request.common.errors.GviError;

import org.jetbrains.annotations.Nullable;

/**
 * The body of a GVI request is not a query this server knows.
 */
public class GviQueryParserException extends Exception implements ICdException {

    private final GviError error;

    /**
     * cause is null when parsing failed without an underlying exception; the error still says why.
     */
    public GviQueryParserException(GviError error, @Nullable Throwable cause) {
        super(error.toString(), cause);
        this.error = error;
    }

    @Override
    public GviError getError() {
        return error;
    }
}
