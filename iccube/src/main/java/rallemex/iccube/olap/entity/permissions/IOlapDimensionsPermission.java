package rallemex.iccube.olap.entity.permissions;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;

/**
 * What a role sees of the dimensions of a schema or of a cube.
 */
public interface IOlapDimensionsPermission {
    /**
     * The names the role sees entities by, from those the request asks for.
     */
    OlapNameContext getNamingContext(OlapNameContext requestNameContext);

    /**
     * What the role sees of that one dimension's hierarchies.
     */
    IOlapDimensionPermission getDimensionPermissions(OlapDimension dimension);

    /**
     * Decides, member by member, which members the role sees.
     */
    OlapMemberFilter getMemberFilter();
}
