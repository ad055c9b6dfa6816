package rallemex.iccube.authorization.permissions.applications;

/**
 * What a role may do in the application beyond reading schemas. The permissions stand-in lets
 * every role do everything, so there is one instance and nothing to ask it.
 */
public final class OlapRoleApplicationPermissions {
    /**
     * The only instance: the constructor is private, so no other can be made.
     */
    public static final OlapRoleApplicationPermissions ALL = new OlapRoleApplicationPermissions();

    private OlapRoleApplicationPermissions() {
    }
}
