/*
 * Builds the JSON text of a GVI error reply with a fresh Gson instance; the private holder class
 * sets the field names. With no announcement the output is version "1", status "error" and the
 * error object.
 */
package rallemex.iccube.server.gvi.tidy.serialize;

import com.google.gson.Gson;

import rallemex.iccube.gvi.GviMaterializedDataTableErrorResponse;

import org.jetbrains.annotations.Nullable;

public abstract class GviTidySerializerUtils {

    /**
     * The JSON of an error reply; Gson leaves a null announcement out.
     */
    public static String asErrorResponse(@Nullable String systemAnnouncement, GviMaterializedDataTableErrorResponse error) {
        return new Gson().toJson(new ErrorResponse(systemAnnouncement, error));
    }

    private static class ErrorResponse {
        /**
         * Gson writes final instance fields too, so these constant values appear in every error
         * reply.
         */
        final String version = "1";

        final String status = "error";

        @Nullable
        final String systemAnnouncement;

        final GviMaterializedDataTableErrorResponse error;

        ErrorResponse(@Nullable String systemAnnouncement, GviMaterializedDataTableErrorResponse error) {
            this.systemAnnouncement = systemAnnouncement;
            this.error = error;
        }
    }
}
