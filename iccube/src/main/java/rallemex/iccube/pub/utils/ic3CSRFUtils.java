package rallemex.iccube.pub.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public abstract class ic3CSRFUtils
{
   /**
    * The session attribute holding the token given at sign-in, and the request header that must
    * send it back.
    */
   public static final String SESSION_ATTRIBUTE = "icCube.csrfToken";

   public static final String HEADER = "X-CSRF-Token";

   /**
    * Takes the same time wherever the tokens differ, so the time taken tells nothing of the token.
    */
   public static boolean equals(final String sessionToken, final String requestToken)
   {
      // Compared as UTF-8 bytes; a null on either side throws NullPointerException instead of
      // returning false.
      return MessageDigest.isEqual(sessionToken.getBytes(StandardCharsets.UTF_8), requestToken.getBytes(StandardCharsets.UTF_8));
   }
}
