/*
 * Response that adds no content of its own. Writing it only flushes the servlet output stream, and
 * its body, header and release hooks do nothing.
 */
package rallemex.iccube.server.gvi.request.common;

import rallemex.iccube.babylon.OlapBabylonService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;

public class GviStreamingResponse extends GviRegularResponse {

    @Override
    public String getFriendlyType() {
        return "stream";
    }

    @Override
    public void writeResponse(
            HttpServletRequest req,
            HttpServletResponse response,
            OlapBabylonService babylon
    ) throws IOException {
        // Overriding writeResponse without calling super bypasses the inherited write path, so
        // only bytes already in the stream are pushed to the client.
        response.getOutputStream().flush();
    }

    @Override
    protected void doWriteResponseBody(OutputStream out, OlapBabylonService babylon) throws IOException {
        // no-op
    }

    @Override
    protected void doWriteResponseHeader(HttpServletResponse response) {
        // do not write headers
    }

    @Override
    public void release() {
        // no-op
    }
}
