package rallemex.iccube.pub.authorization;

import rallemex.common.exception.CdError;
import rallemex.iccube.babylon.OlapBabylonService;

/**
 * A signed-in user the server may not serve; its message is the text of its error.
 */
public class OlapPermissionsException extends Exception
{
   private final String userName;

   private final CdError error;

   public OlapPermissionsException(final String userName, final CdError error)
   {
      // The message is the error's toString(), not a localized text.
      super(error.toString());
      this.userName = userName;
      this.error = error;
   }

   public String getUserName()
   {
      return userName;
   }

   /**
    * An overload taking the translation service; Throwable's getLocalizedMessage() without
    * arguments still returns the plain message.
    */
   public String getLocalizedMessage(final OlapBabylonService babylon)
   {
      return error.asMessage(babylon);
   }
}
