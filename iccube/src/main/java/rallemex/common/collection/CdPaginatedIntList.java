/*
 * Appends ints into 4096-slot pages allocated on demand and reads them back by index; sizeOf adds
 * the estimator's sizes of the object, the page table and each page.
 */
package rallemex.common.collection;

import rallemex.common.system.CdRamUsageEstimator;

import java.util.Arrays;

/**
 * A growing list of ints kept in fixed-size pages, so that growing never copies the values.
 */
public class CdPaginatedIntList
{
   private static final int PAGE_BITS = 12;

   private static final int PAGE_SIZE = 1 << PAGE_BITS;

   private int[][] pages = new int[0][];

   private int size;

   public void add(final int value)
   {
      // The index splits into a page (high bits) and a slot (low 12 bits); e.g. size 4097 goes to
      // page 1, slot 1.
      final int page = size >>> PAGE_BITS;
      if (page == pages.length)
      {
         // Only the page table is copied; existing pages stay where they are.
         pages = Arrays.copyOf(pages, page + 1);
         pages[page] = new int[PAGE_SIZE];
      }
      pages[page][size & (PAGE_SIZE - 1)] = value;
      size++;
   }

   public int getInt(final int index)
   {
      if (index < 0 || index >= size)
      {
         throw new IndexOutOfBoundsException("index " + index + " out of [0.." + size + "[");
      }
      return pages[index >>> PAGE_BITS][index & (PAGE_SIZE - 1)];
   }

   public int size()
   {
      return size;
   }

   public long sizeOf()
   {
      long size = CdRamUsageEstimator.shallowSizeOf(this) + CdRamUsageEstimator.shallowSizeOf(pages);
      for (int[] page : pages)
      {
         size += CdRamUsageEstimator.sizeOf(page);
      }
      return size;
   }
}
