package rallemex.iccube.olap.entity.member;

import rallemex.iccube.olap.entity.level.OlapLevel;

import java.util.Map;

/**
 * A measure: a member, without key, of the level of the Measures dimension.
 */
public class OlapMeasureMember extends OlapMember {
    public OlapMeasureMember(OlapLevel level, String name) {
        super(level, name, OlapMemberKey.NO_VALUE, Map.of());
    }
}
