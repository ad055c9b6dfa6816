package rallemex.common.exception;

import java.io.Serializable;

/**
 * An error code: its value is the key of its text in the bundle named after the code's class.
 */
public abstract class CdErrorCode implements Serializable
{
   private final String value;

   protected CdErrorCode(final String value)
   {
      this.value = value;
   }

   public String getValue()
   {
      return value;
   }

   public String getBundleName()
   {
      // Each code class needs a bundle named after its own fully qualified class name.
      return getClass().getName();
   }

   @Override
   public String toString()
   {
      return value;
   }
}
