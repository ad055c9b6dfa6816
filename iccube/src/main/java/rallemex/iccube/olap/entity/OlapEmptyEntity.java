/*
 * The only MDX-null scalar, since the constructor is private: isMdxNull is true, asValue gives
 * null and toString gives an empty string.
 */
package rallemex.iccube.olap.entity;

import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;

/**
 * The empty value (no fact, no member, no property).
 */
public final class OlapEmptyEntity implements OlapScalarEntity
{
   public static final OlapEmptyEntity INSTANCE = new OlapEmptyEntity();

   private OlapEmptyEntity()
   {
   }

   @Override
   public boolean isMdxNull()
   {
      return true;
   }

   @Override
   public Object asValue()
   {
      return null;
   }

   @Override
   public String toString()
   {
      return "";
   }
}
