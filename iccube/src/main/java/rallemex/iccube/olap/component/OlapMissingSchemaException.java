package rallemex.iccube.olap.component;

/**
 * A request names a schema the engine does not hold.
 */
public class OlapMissingSchemaException extends Exception
{
   private final String schemaName;

   public OlapMissingSchemaException(final String schemaName)
   {
      // The name is also kept in its own field, so callers need not parse the message.
      super("missing schema [" + schemaName + "]");
      this.schemaName = schemaName;
   }

   public String getSchemaName()
   {
      return schemaName;
   }
}
