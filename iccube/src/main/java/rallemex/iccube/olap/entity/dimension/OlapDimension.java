/*
 * Holds a dimension's hierarchies in a CdCaseInsensitiveHashMap keyed by name. addHierarchy
 * creates each hierarchy with a back-reference to this dimension. Hierarchies, levels and members
 * build their unique names by appending to the "[name]" this class gives.
 */
package rallemex.iccube.olap.entity.dimension;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEntity;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionPermission;
import rallemex.iccube.olap.util.CdCaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class OlapDimension implements OlapEntity {
    private final String name;
    private final Map<String, OlapHierarchy> hierarchies = new CdCaseInsensitiveHashMap<>();

    public OlapDimension(String name) {
        this.name = name;
    }

    public OlapHierarchy addHierarchy(String name) {
        OlapHierarchy hierarchy = new OlapHierarchy(this, name);
        // A second hierarchy of the same name replaces the first in the map. The earlier object
        // still points to this dimension.
        hierarchies.put(name, hierarchy);
        return hierarchy;
    }

    @Nullable
    public OlapHierarchy getHierarchy(String name) {
        return hierarchies.get(name);
    }

    /**
     * Every hierarchy: the permissions stand-in hides none.
     */
    public Collection<OlapHierarchy> getHierarchies(IOlapDimensionPermission permission) {
        // The permission is not read, so every role gets the same hierarchies.
        return hierarchies.values();
    }

    /**
     * The dimension MDX names [Measures], whose members are the measures.
     */
    public boolean isMeasures() {
        // Matches in any case, e.g. "MEASURES". OlapMember.isMeasure and its unique naming depend
        // on this.
        return name.equalsIgnoreCase("Measures");
    }

    public String getName(OlapNameContext nameContext) {
        return name;
    }

    public String getUniqueName(OlapNameContext nameContext) {
        // The name context is not read. For example, "Product" gives "[Product]".
        return "[" + name + "]";
    }
}
