package rallemex.iccube.olap.entity.permissions;

import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;

/**
 * What a role sees of one dimension's hierarchies.
 */
public interface IOlapDimensionPermission {
    /**
     * Narrows this dimension's view to one of its hierarchies.
     */
    IOlapHierarchyPermission getHierarchyPermission(OlapHierarchy hierarchy);
}
