/*
 * Null-or-blank string checks and thousands-separated number formatting.
 */
package rallemex.common.utils;

import org.jetbrains.annotations.Nullable;

public abstract class CdStringUtils
{
   public static boolean isNullOrBlank(@Nullable final String value)
   {
      // Blank means empty or whitespace only.
      return value == null || value.isBlank();
   }

   public static boolean isNotNullAndNotBlank(@Nullable final String value)
   {
      return !isNullOrBlank(value);
   }

   /**
    * A count with thousands separators, e.g. 1,234,567.
    */
   public static String formatNice(final long value)
   {
      // The separator follows the default locale, so it may not be a comma.
      return String.format("%,d", value);
   }
}
