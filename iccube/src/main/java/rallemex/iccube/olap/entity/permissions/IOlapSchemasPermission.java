package rallemex.iccube.olap.entity.permissions;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.schema.OlapSchema;

/**
 * Which schemas a role sees, and what it sees in each.
 */
public interface IOlapSchemasPermission {
    /**
     * @param metadataOnly the caller reads the schema's definition, not its data
     */
    IOlapSchemaPermission getSchemaPermissions(OlapEngineRequestContext context, OlapSchema schema, boolean metadataOnly);
}
