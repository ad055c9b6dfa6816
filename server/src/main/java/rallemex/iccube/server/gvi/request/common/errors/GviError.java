package rallemex.iccube.server.gvi.request.common.errors;

import rallemex.common.exception.CdError;
import rallemex.iccube.babylon.OlapBabylonService;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * An error a GVI reply reports: its code and the parameters of the code's text.
 */
public class GviError extends CdError {

    public GviError(GviErrorCode code, Serializable... params) {
        super(code, params);
    }

    @Nullable
    public Serializable getFirstParam() {
        Serializable[] params = getParams();
        // Null, not an exception, when the error has no parameters.
        return params.length > 0 ? params[0] : null;
    }

    /**
     * The text with its code in front, for the logs.
     */
    public String asFullMessage(OlapBabylonService babylon) {
        // For a missing schema this reads "MISSING_SCHEMA : " followed by the text.
        return getCode().getValue() + " : " + asMessage(babylon);
    }
}
