package rallemex.iccube.pub.authorization;

import rallemex.common.exception.CdError;

/**
 * More users are signed in than the server allows.
 */
public class OlapMaxUserExceededException extends OlapPermissionsException
{
   /**
    * The error is passed on unchanged.
    */
   public OlapMaxUserExceededException(final String userName, final CdError error)
   {
      super(userName, error);
   }
}
