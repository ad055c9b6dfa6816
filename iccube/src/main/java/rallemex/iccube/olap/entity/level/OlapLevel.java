/*
 * A level knows its hierarchy and its optional per-part key types. Members reach their hierarchy
 * and dimension through it, and it builds its unique name by appending its bracketed name to the
 * hierarchy's.
 */
package rallemex.iccube.olap.entity.level;

import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEntity;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;

import org.jetbrains.annotations.Nullable;

public class OlapLevel implements OlapEntity {
    private final OlapHierarchy hierarchy;
    private final String name;
    /**
     * The array is stored and returned without copying, so a change made through either the
     * constructor argument or the getter result shows here.
     */
    @Nullable
    private final OlapBuilderInputType[] memberKeyType;

    public OlapLevel(OlapHierarchy hierarchy, String name, @Nullable OlapBuilderInputType[] memberKeyType) {
        this.hierarchy = hierarchy;
        this.name = name;
        this.memberKeyType = memberKeyType;
    }

    public OlapHierarchy getHierarchy() {
        return hierarchy;
    }

    @Nullable
    public OlapBuilderInputType[] getMemberKeyType() {
        return memberKeyType;
    }

    public String getName(OlapNameContext nameContext) {
        return name;
    }

    public String getUniqueName(OlapNameContext nameContext) {
        // For example, hierarchy "[Product].[Category]" with level Color gives
        // "[Product].[Category].[Color]".
        return hierarchy.getUniqueName(nameContext) + ".[" + name + "]";
    }
}
