package rallemex.iccube.olap.entity.permissions;

import rallemex.iccube.olap.cube.OlapCube;

import org.jetbrains.annotations.Nullable;

/**
 * What a role sees in one schema.
 */
public interface IOlapSchemaPermission {
    /**
     * @param cube null for the schema's own dimensions, outside any cube
     */
    IOlapDimensionsPermission getDimensionsPermissions(@Nullable OlapCube cube);

    /**
     * Narrows the schema's view to one cube's measure groups.
     */
    IOlapCubePermission getCubePermissions(OlapCube cube);
}
