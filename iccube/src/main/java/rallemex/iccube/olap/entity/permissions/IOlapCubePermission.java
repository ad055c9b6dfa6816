package rallemex.iccube.olap.entity.permissions;

/**
 * What a role sees of one cube's measure groups.
 */
public interface IOlapCubePermission {
}
