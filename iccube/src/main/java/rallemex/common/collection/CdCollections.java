/*
 * Picks the first non-null element of an iterable, scanning in iteration order.
 */
package rallemex.common.collection;

import org.jetbrains.annotations.Nullable;

public abstract class CdCollections
{
   @Nullable
   public static <T> T firstNotNull(final Iterable<T> values)
   {
      for (T value : values)
      {
         if (value != null)
         {
            return value;
         }
      }
      // Also null when the iterable is empty.
      return null;
   }
}
