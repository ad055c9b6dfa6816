/*
 * A number as a scalar. asValue boxes it into a Double.
 */
package rallemex.iccube.olap.entity.scalar;

public record OlapNumericEntity(double value) implements OlapScalarEntity
{
   @Override
   public Object asValue()
   {
      return value;
   }
}
