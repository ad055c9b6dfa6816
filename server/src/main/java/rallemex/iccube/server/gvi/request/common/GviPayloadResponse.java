/*
 * Answers a request with a small JSON object that carries only a class identifier instead of a
 * data table. It uses the same version, status and system announcement envelope as the other
 * responses and is serialized with Gson.
 */
package rallemex.iccube.server.gvi.request.common;

import com.google.gson.Gson;

import rallemex.iccube.babylon.OlapBabylonService;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

public class GviPayloadResponse extends GviRegularResponse {

    private final Payload payload;

    public GviPayloadResponse(Payload payload) {
        this.payload = payload;
    }

    @Override
    public String getFriendlyType() {
        return "payload";
    }

    @Override
    protected void doWriteResponseBody(
            OutputStream out, OlapBabylonService babylon
    ) throws IOException {
        final String json = new Gson().toJson(new Response(systemAnnouncement, payload));

        out.write(json.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static class Response {
        final String version = "1";

        final String status = "ok";

        @Nullable
        final String systemAnnouncement;

        /**
         * Named table so that the payload lands under the same key that table responses use.
         */
        final Payload table;

        Response(
                @Nullable
                String systemAnnouncement,
                Payload payload
        ) {
            this.systemAnnouncement = systemAnnouncement;

            table = payload;
        }
    }

    /**
     * Serialized by Gson as an object with a single classID field.
     */
    public static class Payload {
        final String classID;

        public Payload(String classID) {
            this.classID = classID;
        }
    }
}
