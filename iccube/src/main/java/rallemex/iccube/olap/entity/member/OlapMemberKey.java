package rallemex.iccube.olap.entity.member;

import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;

/**
 * The key of a member, one value per part; a key without parts is the no-value key of members
 * that have none (calculated members, measures).
 */
public class OlapMemberKey {
    /**
     * Shared by keyless members. Test with isNoValueKey rather than identity, since any key built
     * without parts counts as no-value too.
     */
    public static final OlapMemberKey NO_VALUE = new OlapMemberKey();

    private final OlapScalarEntity[] parts;

    public OlapMemberKey(OlapScalarEntity... parts) {
        // The varargs array is stored as passed, so a caller changing it changes the key.
        this.parts = parts;
    }

    public boolean isValueKey() {
        return parts.length > 0;
    }

    public boolean isNoValueKey() {
        return parts.length == 0;
    }

    public int getPartCount() {
        return parts.length;
    }

    /**
     * The no-value key gives the empty value for any part.
     */
    public OlapScalarEntity asScalarEntity(int part) {
        // For a value key, part must lie in 0 to getPartCount() - 1, or the array index throws.
        return isNoValueKey() ? OlapEmptyEntity.INSTANCE : parts[part];
    }

    OlapScalarEntity[] getParts() {
        return parts;
    }
}
