/*
 * One object implements every permission interface, from all schemas down to a hierarchy. Each
 * getter that walks down the chain returns this, so a caller starting at getSchemaPermissions
 * stays on INSTANCE all the way. Names come back as the request's own context, and the member
 * filter is OlapMemberFilter.ALL. No method reads its arguments.
 */
package rallemex.iccube.olap.entity.permissions;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;
import rallemex.iccube.olap.schema.OlapSchema;

import org.jetbrains.annotations.Nullable;

/**
 * The permissions stand-in: every role sees every schema, cube, dimension, hierarchy and member,
 * by the names the request asks for.
 */
public final class OlapAllowAllPermission implements IOlapSchemasPermission, IOlapSchemaPermission, IOlapCubePermission,
        IOlapDimensionsPermission, IOlapDimensionPermission, IOlapHierarchyPermission {
    public static final OlapAllowAllPermission INSTANCE = new OlapAllowAllPermission();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private OlapAllowAllPermission() {
    }

    @Override
    public IOlapSchemaPermission getSchemaPermissions(OlapEngineRequestContext context, OlapSchema schema, boolean metadataOnly) {
        // Context, schema and the metadataOnly flag are not read, so every request gets the same
        // answer.
        return this;
    }

    @Override
    public IOlapDimensionsPermission getDimensionsPermissions(@Nullable OlapCube cube) {
        return this;
    }

    @Override
    public IOlapCubePermission getCubePermissions(OlapCube cube) {
        return this;
    }

    @Override
    public OlapNameContext getNamingContext(OlapNameContext requestNameContext) {
        // Returns the request's context unchanged, so entities keep the names the request uses.
        return requestNameContext;
    }

    @Override
    public IOlapDimensionPermission getDimensionPermissions(OlapDimension dimension) {
        return this;
    }

    @Override
    public OlapMemberFilter getMemberFilter() {
        // ALL says yes to every member, so OlapMember.getPropertyValue never gives null because of
        // this filter.
        return OlapMemberFilter.ALL;
    }

    @Override
    public IOlapHierarchyPermission getHierarchyPermission(OlapHierarchy hierarchy) {
        return this;
    }
}
