/*
 * Wraps a value of any type T. asValue returns it unchanged.
 */
package rallemex.iccube.olap.entity.scalar;

public record OlapStringEntity<T>(T value) implements OlapScalarEntity
{
   @Override
   public Object asValue()
   {
      return value;
   }
}
