package rallemex.iccube.authorization.permissions.role;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorizationx.permissions.schema.OlapRoleDefaultMembers;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.olap.entity.permissions.OlapAllowAllPermission;

/**
 * The permissions of a role: it sees every schema, cube, dimension, hierarchy and member (the one
 * allow-all implementation); it may still have default members of its own.
 */
public class OlapRolePermissions {
    private final String roleName;
    private final OlapRoleDefaultMembers defaultMembers;

    /**
     * The default members are held as given; only they vary from one role to another.
     */
    public OlapRolePermissions(String roleName, OlapRoleDefaultMembers defaultMembers) {
        this.roleName = roleName;
        this.defaultMembers = defaultMembers;
    }

    public String getRoleName() {
        return roleName;
    }

    public OlapRoleDefaultMembers getDefaultMembers() {
        return defaultMembers;
    }

    /**
     * Always the shared ALL instance, whatever the role name.
     */
    public OlapRoleApplicationPermissions getApplicationPermissions() {
        return OlapRoleApplicationPermissions.ALL;
    }

    /**
     * Always allow-all, so schema, cube and member visibility never depends on the role.
     */
    public IOlapSchemasPermission getSchemasPermissions() {
        return OlapAllowAllPermission.INSTANCE;
    }
}
