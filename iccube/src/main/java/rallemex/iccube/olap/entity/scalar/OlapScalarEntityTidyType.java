package rallemex.iccube.olap.entity.scalar;

/**
 * The type a scalar is given in a tidy (table) result.
 */
public enum OlapScalarEntityTidyType
{
   /**
    * The single constant of this enum.
    */
   UNKNOWN,
}
