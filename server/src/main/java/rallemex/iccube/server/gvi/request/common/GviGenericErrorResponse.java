/*
 * Reply for a GVI error that has no more specific type, tagged with the friendly type "error".
 */
package rallemex.iccube.server.gvi.request.common;

import rallemex.iccube.server.gvi.request.common.errors.GviError;

import org.jetbrains.annotations.Nullable;

public class GviGenericErrorResponse extends GviErrorResponse {

    public GviGenericErrorResponse(GviError error) {
        // The one-argument form sends no additional information.
        this(error, null);
    }

    public GviGenericErrorResponse(GviError error, @Nullable String additionalInformation) {
        super(error, additionalInformation);
    }

    @Override
    public String getFriendlyType() {
        return "error";
    }
}
