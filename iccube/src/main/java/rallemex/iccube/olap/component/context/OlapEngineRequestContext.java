package rallemex.iccube.olap.component.context;

import rallemex.common.xmla.CdXmlaCaller;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;

import org.jetbrains.annotations.Nullable;

/**
 * A request to the engine: the session it belongs to, the permissions it runs with, the client
 * that sent it and the schema access it declared.
 */
public class OlapEngineRequestContext {
    @Nullable
    private final OlapEngineSessionContext sessionContext;
    private final OlapRolePermissions currentPermissions;
    private final String requestClientUUID;
    @Nullable
    private IcCubeSchemaAccessLock schemaAccessLock;

    /**
     * The request id, caller kind and the two flags (whether the request is internal and whether
     * it may be cancelled) are not read by this engine.
     */
    public OlapEngineRequestContext(@Nullable OlapEngineSessionContext sessionContext, @Nullable OlapRequestId requestId, OlapRolePermissions currentPermissions,
                                    @Nullable String requestClientUUID, CdXmlaCaller caller, boolean internal, boolean cancellable) {
        this.sessionContext = sessionContext;
        this.currentPermissions = currentPermissions;
        this.requestClientUUID = requestClientUUID;
    }

    public OlapRolePermissions getCurrentPermissions() {
        return currentPermissions;
    }

    public String getRequestClientUUID() {
        return requestClientUUID;
    }

    @Nullable
    public IcCubeSchemaAccessLock getSchemaAccessLock() {
        return schemaAccessLock;
    }

    /**
     * Replaces any earlier lock; null clears it.
     */
    public void setSchemaAccessLock(IcCubeSchemaAccessLock schemaAccessLock) {
        this.schemaAccessLock = schemaAccessLock;
    }

    /**
     * Callable only on a request built with a session context; the same holds for asRuntimeContext
     * and getBabylonService.
     */
    public OlapEngineComponent getOlapEngineComponent() {
        return sessionContext.getApplicationContext().getOlapEngineComponent();
    }

    public OlapRoleApplicationPermissions getApplicationPermissions() {
        return currentPermissions.getApplicationPermissions();
    }

    public IOlapSchemasPermission getSchemasPermissions() {
        return currentPermissions.getSchemasPermissions();
    }

    public OlapRuntimeContext asRuntimeContext() {
        return new OlapRuntimeContext(sessionContext.getApplicationContext().getRuntime());
    }

    public OlapNameContext getNameContext() {
        // Always the names as the schema defines them, whatever the request.
        return OlapNameContext.DEFAULT_VALUES;
    }

    /**
     * Messages in the engine's locale.
     */
    public OlapBabylonService getBabylonService() {
        // A new service is built on each call.
        return new OlapBabylonService(sessionContext.getApplicationContext().getLocale());
    }
}
