package rallemex.common.utils;

public abstract class CdTimeUtils
{
   /**
    * The time elapsed since startMS (a System.currentTimeMillis value), e.g. "1m 02s 345ms".
    */
   public static String formatMillisEx(final long startMS)
   {
      final long ms = System.currentTimeMillis() - startMS;
      if (ms < 1000)
      {
         return ms + "ms";
      }
      final long s = ms / 1000;
      if (s < 60)
      {
         // E.g. 5345 ms elapsed gives "5s 345ms".
         return "%ds %03dms".formatted(s, ms % 1000);
      }
      // E.g. 62345 ms elapsed gives "1m 02s 345ms"; a clock set back gives a negative count,
      // printed in ms.
      return "%dm %02ds %03dms".formatted(s / 60, s % 60, ms % 1000);
   }
}
