/*
 * Stores the member list it is given and returns that same list without copying, so changes the
 * caller makes to it show through getMembers.
 */
package rallemex.iccube.olap.entity.subcube;

import rallemex.iccube.olap.entity.OlapEntity;
import rallemex.iccube.olap.entity.member.OlapMember;

import java.util.List;

/**
 * What a subselect keeps of one hierarchy: its members.
 */
public class OlapSubCubeEntity implements OlapEntity {
    private final List<OlapMember> members;

    public OlapSubCubeEntity(List<OlapMember> members) {
        this.members = members;
    }

    public List<OlapMember> getMembers() {
        return members;
    }
}
