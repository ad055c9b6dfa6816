/*
 * Keeps calculated members in the order add is called and returns those a member filter lets
 * through, in that same order. Nothing checks for duplicates, so adding one member twice lists it
 * twice.
 */
package rallemex.iccube.olap.entity.cmember;

import rallemex.iccube.olap.entity.member.OlapCalculatedMember;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The calculated members a cube defines, in the order they are defined.
 */
public class OlapCalculatedMemberManager {
    private final List<OlapCalculatedMember> members = new ArrayList<>();

    public void add(OlapCalculatedMember member) {
        members.add(member);
    }

    /**
     * Builds a new list on each call, so callers may change it without touching the manager. An
     * empty manager gives an empty list.
     */
    public List<OlapMember> getVisibleCalculatedMembers(OlapMemberFilter filter) {
        List<OlapMember> visible = new ArrayList<>();
        for (OlapCalculatedMember member : members) {
            if (filter.isVisible(member)) {
                visible.add(member);
            }
        }
        return visible;
    }
}
