/*
 * Sits between a dimension and its levels. It knows its dimension, holds its levels in a
 * CdCaseInsensitiveHashMap keyed by name, and builds its unique name by appending its bracketed
 * name to the dimension's. addLevel creates each level with a back-reference, so a level reaches
 * its dimension through getHierarchy().getDimension().
 */
package rallemex.iccube.olap.entity.hierarchy;

import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEntity;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.entity.permissions.IOlapHierarchyPermission;
import rallemex.iccube.olap.util.CdCaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class OlapHierarchy implements OlapEntity {
    private final OlapDimension dimension;
    private final String name;
    private final Map<String, OlapLevel> levels = new CdCaseInsensitiveHashMap<>();

    public OlapHierarchy(OlapDimension dimension, String name) {
        this.dimension = dimension;
        this.name = name;
    }

    /**
     * @param memberKeyType the type of each part of the level's member keys; null when unknown
     */
    public OlapLevel addLevel(String name, @Nullable OlapBuilderInputType[] memberKeyType) {
        // memberKeyType is passed to the level as given. A level added under an existing name
        // replaces the earlier one in the map.
        OlapLevel level = new OlapLevel(this, name, memberKeyType);
        levels.put(name, level);
        return level;
    }

    @Nullable
    public OlapLevel getLevel(String name) {
        return levels.get(name);
    }

    /**
     * Every level, from the top: the permissions stand-in hides none.
     */
    public Collection<OlapLevel> getLevels(IOlapHierarchyPermission permission) {
        // The permission is not read, so every role gets the same levels.
        return levels.values();
    }

    public OlapDimension getDimension() {
        return dimension;
    }

    public String getName(OlapNameContext nameContext) {
        return name;
    }

    public String getUniqueName(OlapNameContext nameContext) {
        // For example, dimension Product with hierarchy Category gives "[Product].[Category]".
        return dimension.getUniqueName(nameContext) + ".[" + name + "]";
    }
}
