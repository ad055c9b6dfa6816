package rallemex.common.system;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Estimates memory footprints, assuming a 64-bit JVM with compressed references: a 12-byte object
 * header, a 16-byte array header, 4-byte references and 8-byte alignment.
 */
public abstract class CdRamUsageEstimator
{
   private static final int OBJECT_HEADER = 12;

   private static final int ARRAY_HEADER = 16;

   private static final int REFERENCE = 4;

   public static long sizeOf(final int[] array)
   {
      // E.g. 10 ints: 16 + 40 = 56 bytes, already a multiple of 8; null gives 0.
      return array == null ? 0 : align(ARRAY_HEADER + (long) Integer.BYTES * array.length);
   }

   /**
    * The size of the object itself, not of what it refers to: for an array its header and slots.
    */
   public static long shallowSizeOf(final Object value)
   {
      if (value == null)
      {
         return 0;
      }
      final Class<?> clazz = value.getClass();
      if (clazz.isArray())
      {
         // E.g. an Object[3]: 16 + 3 * 4 = 28, aligned up to 32.
         return align(ARRAY_HEADER + (long) slotSize(clazz.getComponentType()) * java.lang.reflect.Array.getLength(value));
      }
      long size = OBJECT_HEADER;
      // Fields of every superclass count too; static fields belong to the class, not the instance.
      for (Class<?> c = clazz; c != null; c = c.getSuperclass())
      {
         for (Field field : c.getDeclaredFields())
         {
            if (!Modifier.isStatic(field.getModifiers()))
            {
               size += slotSize(field.getType());
            }
         }
      }
      return align(size);
   }

   private static int slotSize(final Class<?> type)
   {
      if (type == long.class || type == double.class)
      {
         return 8;
      }
      if (type == int.class || type == float.class)
      {
         return 4;
      }
      if (type == short.class || type == char.class)
      {
         return 2;
      }
      if (type == byte.class || type == boolean.class)
      {
         return 1;
      }
      // Any reference field or element counts as a 4-byte compressed reference.
      return REFERENCE;
   }

   private static long align(final long size)
   {
      // Rounds up to a multiple of 8, e.g. 28 gives 32, 32 stays 32.
      return (size + 7) & ~7L;
   }
}
