package rallemex.iccube.olap.component;

import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.olap.util.CdCaseInsensitiveHashMap;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The engine: the schemas loaded at start, by name (ignoring case, as MDX names). The permissions
 * stand-in lets every role see every schema, so the permissions given are not read.
 */
public class OlapEngineComponent
{
   private final Map<String, OlapSchema> schemas = new CdCaseInsensitiveHashMap<>();

   public OlapEngineComponent(final List<OlapSchema> schemas)
   {
      for (final OlapSchema schema : schemas)
      {
         // Schemas whose names differ only in case share one key, so the later one in the list
         // replaces the earlier.
         this.schemas.put(schema.getName(), schema);
      }
   }

   /**
    * The context and permissions are not read. The list from toList() is unmodifiable.
    */
   public List<String> getAllAuthorizedSchemaNames(final OlapRuntimeContext context, final OlapRoleApplicationPermissions applicationPermissions, final IOlapSchemasPermission schemasPermissions)
   {
      return schemas.values().stream().map(OlapSchema::getName).toList();
   }

   /**
    * The schema of that name, null when none is loaded; the request must have declared this
    * access to it (its schema access lock).
    */
   @Nullable
   public OlapSchema getAuthorizedSchema(final OlapEngineRequestContext context, final IcCubeSchemaAccessLockMode mode, final String schemaName)
   {
      final IcCubeSchemaAccessLock lock = context.getSchemaAccessLock();
      // Both the mode and the name must match, the name ignoring case, so a lock of another mode
      // grants nothing here. A missing lock is a programming error, not a user error.
      if (lock == null || lock.mode() != mode || !lock.schemaName().equalsIgnoreCase(schemaName))
      {
         throw new CdProgrammingException("schema [" + schemaName + "] " + mode + " access not declared by the request : " + lock);
      }
      return schemas.get(schemaName);
   }
}
