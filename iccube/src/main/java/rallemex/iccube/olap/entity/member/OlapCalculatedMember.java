package rallemex.iccube.olap.entity.member;

import rallemex.iccube.olap.entity.level.OlapLevel;

import java.util.Map;

/**
 * A member defined by an MDX formula (WITH MEMBER): it has no key.
 */
public class OlapCalculatedMember extends OlapMember {
    public OlapCalculatedMember(OlapLevel level, String name) {
        // Shares the NO_VALUE key and gets an empty property map.
        super(level, name, OlapMemberKey.NO_VALUE, Map.of());
    }
}
