package rallemex.iccube.authorization.permissions.common;

import rallemex.common.exception.CdError;
import rallemex.common.exception.ICdException;

/**
 * The unchecked form of OlapRoleAuthorizationException, for code that cannot declare it.
 */
public class OlapRoleAuthorizationRuntimeException extends RuntimeException implements ICdException
{
   private final CdError error;

   public OlapRoleAuthorizationRuntimeException(final CdError error)
   {
      // The message is the English text of the error; getError keeps the code and parameters for
      // other locales.
      super(error.toString());
      this.error = error;
   }

   @Override
   public CdError getError()
   {
      return error;
   }
}
