package rallemex.iccube.configuration;

import rallemex.common.exception.CdError;
import rallemex.common.exception.ICdException;

import java.io.Serializable;

/**
 * A configuration that cannot be used; its message is the English text of its error.
 */
public class OlapConfigurationException extends Exception implements ICdException
{
   private final CdError error;

   public OlapConfigurationException(final OlapConfigurationErrorCode code, final Serializable[] params)
   {
      // No message is passed to the superclass; getMessage supplies it from the error.
      error = new CdError(code, params);
   }

   @Override
   public CdError getError()
   {
      return error;
   }

   @Override
   public String getMessage()
   {
      // Without this override the message would be null.
      return error.toString();
   }
}
