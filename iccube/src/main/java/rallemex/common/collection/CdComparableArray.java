/*
 * Wraps an array of comparables as one sortable key, comparing position by position and falling
 * back to length.
 */
package rallemex.common.collection;

/**
 * A fixed array of values ordered element by element, a shorter prefix first.
 */
public class CdComparableArray implements Comparable<CdComparableArray>
{
   /**
    * Held as given, not copied, so later changes to the caller's array change this key's order.
    */
   private final Comparable[] values;

   public CdComparableArray(final Comparable[] values)
   {
      this.values = values;
   }

   public int size()
   {
      return values.length;
   }

   public Comparable get(final int index)
   {
      return values[index];
   }

   @Override
   public int compareTo(final CdComparableArray other)
   {
      final int len = Math.min(values.length, other.values.length);
      for (int ii = 0; ii < len; ii++)
      {
         //noinspection unchecked
         final int comp = values[ii].compareTo(other.values[ii]);
         if (comp != 0)
         {
            return comp;
         }
      }
      // Equal common prefix, so the shorter array comes first; e.g. [1,2] sorts before [1,2,0].
      return Integer.compare(values.length, other.values.length);
   }
}
