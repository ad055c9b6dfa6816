package rallemex.iccube.server.gvi.request.common;

import rallemex.iccube.babylon.OlapBabylonService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the headers, then the body that each subclass fills.
 */
public abstract class GviRegularResponse extends GviResponse {

    private static final String NDJSON = "application/x-ndjson";

    /**
     * The client asked for ndjson chunks (as the AI chat does): an error then goes out as one chunk.
     */
    protected boolean isStream;

    @Override
    public void writeResponse(HttpServletRequest req, HttpServletResponse response, OlapBabylonService babylon) throws IOException {
        String accept = req.getHeader("Accept");
        // A substring match, so an Accept of "application/x-ndjson, application/json" still
        // selects streaming.
        isStream = accept != null && accept.contains(NDJSON);
        // Headers are set before the output stream is used; once the response is committed they
        // have no effect.
        doWriteResponseHeader(response);
        doWriteResponseBody(response.getOutputStream(), babylon);
    }

    protected void doWriteResponseHeader(HttpServletResponse response) {
        response.setContentType(isStream ? NDJSON : "application/json");
        response.setCharacterEncoding(getCharsetEncoding());
    }

    protected abstract void doWriteResponseBody(OutputStream out, OlapBabylonService babylon) throws IOException;
}
