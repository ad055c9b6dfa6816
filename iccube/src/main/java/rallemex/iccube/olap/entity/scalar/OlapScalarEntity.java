package rallemex.iccube.olap.entity.scalar;

import rallemex.iccube.olap.entity.OlapEntity;

/**
 * A single value: a number, a string or the empty value.
 */
public interface OlapScalarEntity extends OlapEntity
{
   /**
    * OlapEmptyEntity overrides this to true; numbers, strings and vectors keep false.
    */
   default boolean isMdxNull()
   {
      return false;
   }

   /**
    * The plain Java value (a Double, a String...); null for the empty value.
    */
   Object asValue();
}
