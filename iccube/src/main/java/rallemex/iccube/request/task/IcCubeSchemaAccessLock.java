package rallemex.iccube.request.task;

/**
 * The access a request declares to a schema. Schemas are loaded once at start and never change,
 * so nothing is held: the engine only checks that a request reads a schema it declared.
 */
public record IcCubeSchemaAccessLock(String schemaName, IcCubeSchemaAccessLockMode mode)
{
   public static IcCubeSchemaAccessLock create(final String schemaName, final IcCubeSchemaAccessLockMode mode)
   {
      // Builds the record only; no lock is taken, so nothing needs releasing.
      return new IcCubeSchemaAccessLock(schemaName, mode);
   }
}
