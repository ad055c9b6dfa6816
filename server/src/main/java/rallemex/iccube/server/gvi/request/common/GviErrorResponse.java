/*
 * Writes an error response in one of two forms, chosen by the inherited isStream flag. In
 * streaming mode the error becomes a single chat error chunk, serialized as one newline-terminated
 * JSON line. Otherwise the code, the localized message, an optional schema name, the additional
 * information and the MDX range location are passed to the tidy serializer together with the
 * system announcement. The class is abstract, and subclasses supply the error when they are built.
 */
package rallemex.iccube.server.gvi.request.common;

import com.google.gson.Gson;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.gvi.GviMaterializedDataTableErrorResponse;
import rallemex.iccube.server.gvi.request.chat.GviAIChatChunk;
import rallemex.iccube.server.gvi.request.chat.GviAIChatErrorChunk;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;
import rallemex.iccube.server.gvi.tidy.serialize.GviTidySerializerUtils;
import rallemex.iccube.ux.common.validation.UxMdxRange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

public abstract class GviErrorResponse extends GviRegularResponse {
    @Nullable
    private final String additionalInformation;

    @Nullable
    private final UxMdxRange range;

    protected final GviError error;

    public GviErrorResponse(GviError error, @Nullable String additionalInformation) {
        this(error, additionalInformation, null);
    }

    public GviErrorResponse(GviError error, @Nullable String additionalInformation, @Nullable UxMdxRange range) {
        this.error = error;
        this.additionalInformation = additionalInformation;
        this.range = range;
    }

    @Override
    protected void doWriteResponseBody(OutputStream out, OlapBabylonService babylon) throws IOException {
        writeResponseBody(out, babylon);
    }

    private void writeResponseBody(OutputStream out, OlapBabylonService babylon) throws IOException {
        // The trailing newline keeps each chunk on its own line, and the early return skips the
        // regular error payload.
        if (isStream) {
            String errorCode = error.getCode().getValue();
            String errorMessage = error.asMessage(babylon);
            GviAIChatChunk chunk = new GviAIChatErrorChunk(errorCode, errorMessage);

            String json = new Gson().toJson(chunk) + "\n";
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return;
        }

        final String message = error.asMessage(babylon);

        final Serializable schema;

        // Only a missing-schema error reports a schema. Its name is taken from the error's first
        // parameter and passed on as a string.
        if (GviErrorCode.MISSING_SCHEMA.equals(error.getCode())) {
            schema = error.getFirstParam();
        } else {
            schema = null;
        }

        final String location = setupLocation();
        final String payload = GviTidySerializerUtils.asErrorResponse(
                systemAnnouncement,
                new GviMaterializedDataTableErrorResponse(
                        schema != null ? schema.toString() : null,
                        error.getCode(),
                        message,
                        additionalInformation,
                        location
                )
        );

        // Encoded with getCharsetEncoding rather than a fixed charset, so a subclass override
        // changes the bytes written; the default is UTF-8.
        out.write(payload.getBytes(getCharsetEncoding()));
    }

    /**
     * Returns the range as a JSON string, or null when no range was given, in which case the
     * location is left empty.
     */
    @Nullable
    private String setupLocation() {
        if (range == null) {
            return null;
        }

        return new Gson().toJson(range);
    }
}
