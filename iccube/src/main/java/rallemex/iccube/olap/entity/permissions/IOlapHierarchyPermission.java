package rallemex.iccube.olap.entity.permissions;

/**
 * What a role sees of one hierarchy's levels.
 */
public interface IOlapHierarchyPermission {
}
