package rallemex.iccube.authorizationx.permissions.schema;

import rallemex.iccube.olap.entity.member.OlapMember;

import java.util.List;

/**
 * The members a role sees as default members, in place of the hierarchies' own.
 */
public class OlapRoleDefaultMembers {
    private final List<OlapMember> members;

    public OlapRoleDefaultMembers(List<OlapMember> members) {
        // The list is held as given, not copied; the getter returns that same list.
        this.members = members;
    }

    public List<OlapMember> getMembers() {
        return members;
    }
}
