package rallemex.iccube.olap.entity.scalar;

/**
 * The numbers a vector aggregation gathered, in the order it chose.
 */
public record OlapVectorEntity(double[] values) implements OlapScalarEntity
{
   @Override
   public Object asValue()
   {
      // The array itself, not a copy; record equality compares it by identity.
      return values;
   }
}
