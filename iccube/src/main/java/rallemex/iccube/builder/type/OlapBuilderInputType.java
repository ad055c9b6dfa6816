package rallemex.iccube.builder.type;

/**
 * The type of a loaded value (a fact or a member key part).
 */
public enum OlapBuilderInputType
{
   /**
    * The numeric types run from narrowest to widest, then STRING.
    */
   SHORT,
   INTEGER,
   LONG,
   DOUBLE,
   STRING,
}
