package rallemex.iccube.pub.authorization;

import rallemex.common.exception.CdError;
import rallemex.iccube.exception.OlapErrorCode;

/**
 * The user signed in but has no role, so no permission applies to it.
 */
public class OlapMissingRoleException extends OlapPermissionsException
{
   public OlapMissingRoleException(final String userName)
   {
      // The user name is also the argument of the error.
      super(userName, new CdError(OlapErrorCode.MISSING_ROLE, userName));
   }
}
