/*
 * Holds an error code, its message parameters and an optional location; the text is built on
 * demand through a babylon service, and toString uses the English one.
 */
package rallemex.common.exception;

import rallemex.iccube.babylon.OlapBabylonService;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * An error code with its parameters and, when known, its location.
 */
public class CdError implements Serializable
{
   private final CdErrorCode code;

   /**
    * Stored as passed, so an array given in place of varargs stays shared with the caller.
    */
   private final Serializable[] params;

   @Nullable
   private final CdErrorLocation location;

   public CdError(final CdErrorCode code, final Serializable... params)
   {
      // The location stays null, which getLocation then reports.
      this(null, code, params);
   }

   public CdError(@Nullable final CdErrorLocation location, final CdErrorCode code, final Serializable... params)
   {
      this.location = location;
      this.code = code;
      this.params = params;
   }

   public CdErrorCode getCode()
   {
      return code;
   }

   public Serializable[] getParams()
   {
      return params;
   }

   @Nullable
   public CdErrorLocation getLocation()
   {
      return location;
   }

   /**
    * The location is not part of the message text.
    */
   public String asMessage(final OlapBabylonService babylon)
   {
      return babylon.getMessage(code, params);
   }

   @Override
   public String toString()
   {
      return asMessage(OlapBabylonService.ENGLISH);
   }
}
