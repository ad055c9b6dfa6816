/*
 * Holds the error fields of a GVI reply for JSON output. There are no getters, so a serializer
 * reads the private fields by name, and the nullable ones may be absent from the reply.
 */
package rallemex.iccube.gvi;

import rallemex.common.exception.CdErrorCode;

import org.jetbrains.annotations.Nullable;

/**
 * The error part of a GVI reply; field names are the JSON keys, null fields are left out.
 */
public class GviMaterializedDataTableErrorResponse
{
   @Nullable
   private final String schema;

   private final String code;

   private final String message;

   @Nullable
   private final String additionalInformation;

   @Nullable
   private final String location;

   public GviMaterializedDataTableErrorResponse(@Nullable final String schema,
                                                final CdErrorCode code,
                                                final String message,
                                                @Nullable final String additionalInformation,
                                                @Nullable final String location)
   {
      this.schema = schema;
      // Only the code's string value is kept, so the JSON carries the plain key text rather than a
      // nested code object.
      this.code = code.getValue();
      this.message = message;
      this.additionalInformation = additionalInformation;
      this.location = location;
   }
}
