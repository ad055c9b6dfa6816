/*
 * Carries the GviResponse produced by one query execution; the response may be null, so callers
 * must check getResponse() before using it.
 */
package rallemex.iccube.server.request.request.gvi;

import rallemex.iccube.server.gvi.request.common.GviResponse;

import org.jetbrains.annotations.Nullable;

public class IcCubeGviServerRequestReply {

    @Nullable
    private final GviResponse response;

    public IcCubeGviServerRequestReply(@Nullable GviResponse response) {
        this.response = response;
    }

    @Nullable
    public GviResponse getResponse() {
        return response;
    }
}
