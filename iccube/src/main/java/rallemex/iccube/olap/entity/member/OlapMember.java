package rallemex.iccube.olap.entity.member;

import rallemex.common.system.CdRamUsageEstimator;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEntity;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;
import rallemex.iccube.olap.util.CdCaseInsensitiveHashMap;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class OlapMember implements OlapEntity {
    private final OlapLevel level;
    private final String name;
    private final OlapMemberKey key;
    /**
     * Filled by copying the constructor's map, so later changes to the caller's map do not reach
     * this member.
     */
    private final Map<String, OlapScalarEntity> properties = new CdCaseInsensitiveHashMap<>();

    public OlapMember(OlapLevel level, String name, OlapMemberKey key, Map<String, OlapScalarEntity> properties) {
        this.level = level;
        this.name = name;
        this.key = key;
        // A null properties argument throws here.
        properties.forEach(this.properties::put);
    }

    public OlapLevel getLevel() {
        return level;
    }

    public OlapHierarchy getHierarchy() {
        return level.getHierarchy();
    }

    public OlapMemberKey getKey() {
        return key;
    }

    public String getName(OlapNameContext nameContext) {
        return name;
    }

    /**
     * True for any member whose level's hierarchy lies in a dimension named Measures, whatever its
     * class.
     */
    public boolean isMeasure() {
        return getHierarchy().getDimension().isMeasures();
    }

    /**
     * A measure is named within [Measures] only, as MDX writes it.
     */
    public String getUniqueName(OlapNameContext nameContext) {
        if (isMeasure()) {
            // E.g. measure Amount gives [Measures].[Amount], skipping hierarchy and level.
            return "[Measures].[" + name + "]";
        }
        // E.g. level [Product].[Product].[Article] and member Pen give
        // [Product].[Product].[Article].[Pen].
        return level.getUniqueName(nameContext) + ".[" + name + "]";
    }

    /**
     * The value of the property of that name (ignoring case); null when the filter hides this member
     * or the member has no such property.
     */
    @Nullable
    public OlapScalarEntity getPropertyValue(OlapMemberFilter filter, String propertyName) {
        return filter.isVisible(this) ? properties.get(propertyName) : null;
    }

    /**
     * Estimated heap bytes of this member, its name, key and properties; the level is shared with
     * the other members and not counted.
     */
    public long sizeOf() {
        // Starts with this object and its name.
        long size = CdRamUsageEstimator.shallowSizeOf(this) + sizeOf(name);
        // The key object and its parts array; a key shared by many members, like NO_VALUE, is
        // counted again for each of them.
        size += CdRamUsageEstimator.shallowSizeOf(key) + CdRamUsageEstimator.shallowSizeOf(key.getParts());
        for (OlapScalarEntity part : key.getParts()) {
            size += CdRamUsageEstimator.shallowSizeOf(part);
        }
        // Each entry, its name and the value's shallow size; what a value refers to is not walked.
        for (Map.Entry<String, OlapScalarEntity> property : properties.entrySet()) {
            size += CdRamUsageEstimator.shallowSizeOf(property) + sizeOf(property.getKey()) + CdRamUsageEstimator.shallowSizeOf(property.getValue());
        }
        return size;
    }

    /**
     * A String and its bytes, one per character as for Latin-1 text.
     */
    private static long sizeOf(String text) {
        // The byte array is built only to be measured; e.g. a 10-character name counts one String
        // plus a 10-byte array.
        return CdRamUsageEstimator.shallowSizeOf(text) + CdRamUsageEstimator.shallowSizeOf(new byte[text.length()]);
    }
}
