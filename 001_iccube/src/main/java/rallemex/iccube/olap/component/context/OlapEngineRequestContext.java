package rallemex.iccube.olap.component.context;

import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;

/**
 * A request to the engine: the permissions it runs with and the client that sent it.
 */
public class OlapEngineRequestContext {
    private final OlapRolePermissions currentPermissions;
    private final String requestClientUUID;

    public OlapEngineRequestContext(OlapRolePermissions currentPermissions, String requestClientUUID) {
        this.currentPermissions = currentPermissions;
        this.requestClientUUID = requestClientUUID;
    }

    public OlapRolePermissions getCurrentPermissions() {
        return currentPermissions;
    }

    public String getRequestClientUUID() {
        return requestClientUUID;
    }
}
