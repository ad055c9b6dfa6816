package rallemex.iccube.olap.entity.scalar;

/**
 * The numbers a vector aggregation gathered, in the order it chose.
 */
public record OlapVectorEntity(double[] values) implements OlapScalarEntity, IOlapDoubleValueIterable
{
   @Override
   public Object asValue()
   {
      return values;
   }

   @Override
   public int size()
   {
      return values.length;
   }

   @Override
   public double value(final int pos)
   {
      return values[pos];
   }
}
