package rallemex.iccube.authorization.permissions.common;

import rallemex.common.exception.CdError;
import rallemex.common.exception.ICdException;

/**
 * The user's role does not allow what the request asks for.
 */
public class OlapRoleAuthorizationException extends Exception implements ICdException
{
   private final CdError error;

   public OlapRoleAuthorizationException(final CdError error)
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
