package rallemex.common.utils;

public abstract class CdPasswordUtils
{
   /**
    * Returns the value as it is: no obfuscation scheme is implemented here.
    */
   public static String deObfuscate(final String value)
   {
      // Identity: the same instance comes back, null included.
      return value;
   }
}
