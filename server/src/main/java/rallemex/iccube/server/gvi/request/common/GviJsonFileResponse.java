/*
 * Streams an already serialized result table to the client, writing the JSON envelope by hand
 * around it instead of building the whole document in memory. The envelope holds version and
 * status, then the optional system announcement and info, then the table bytes copied from the
 * serialized resource. When result store information is present, it adds its own response headers
 * after the inherited ones.
 */
package rallemex.iccube.server.gvi.request.common;

import com.google.gson.Gson;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.entity.result.tidy.serialize.IOlapSerializedTidyResource;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

public class GviJsonFileResponse extends GviRegularResponse {

    private final IOlapSerializedTidyResource json;

    @Nullable
    private final OlapResultStoreInformation currentResultInfo;

    public GviJsonFileResponse(IOlapSerializedTidyResource json) {
        this(json, null);
    }

    public GviJsonFileResponse(IOlapSerializedTidyResource json, @Nullable OlapResultStoreInformation currentResultInfo) {
        this.json = json;
        this.currentResultInfo = currentResultInfo;
    }

    @Override
    public String getFriendlyType() {
        return "json";
    }

    @Override
    protected void doWriteResponseHeader(HttpServletResponse response) {
        super.doWriteResponseHeader(response);

        if (currentResultInfo != null) {
            currentResultInfo.setResponseHeaders(response);
        }
    }

    @Override
    protected void doWriteResponseBody(
            OutputStream out, OlapBabylonService babylon
    ) throws IOException {
        out.write("{\"version\":1,\"status\":\"ok\"".getBytes(StandardCharsets.UTF_8));

        final String sa = systemAnnouncement;

        if (sa != null) {
            out.write(",\"systemAnnouncement\":".getBytes(StandardCharsets.UTF_8));
            // Gson quotes and escapes the announcement, so it forms a valid JSON string value
            // inside the hand-written envelope.
            out.write(new Gson().toJson(sa).getBytes(StandardCharsets.UTF_8));
        }

        final GviResponseInfo extraInfo = info;

        // Info is written only when it is present and non-empty, so the key does not appear with
        // an empty value.
        if (extraInfo != null && !extraInfo.isEmpty()) {
            out.write(",\"info\":".getBytes(StandardCharsets.UTF_8));
            info.serializeAsJson(out);
        }

        out.write(",\"table\":".getBytes(StandardCharsets.UTF_8));

        // The resource writes raw JSON as the table value, and the closing brace that follows ends
        // the envelope; without it the object would be unterminated.
        json.write(out);

        out.write("}".getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Override
    public void release() {
        // Exceptions are swallowed, so release does not throw to its caller. If json.release
        // throws, super.release is not reached.
        try {
            json.release();

            super.release();
        } catch (Exception ignored) {
        }
    }
}
