package rallemex.iccube.cluster.shared.schema;

import rallemex.iccube.authorizationx.permissions.schema.OlapRoleDefaultMembers;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.member.OlapMember;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A role's default members, by unique name, as sent to the other side.
 */
public class S_DefaultsDef {
	private final List<String> memberUniqueNames;

	/**
	 * Private so instances come only from create, which never builds one with an empty list.
	 */
	private S_DefaultsDef(List<String> memberUniqueNames) {
		this.memberUniqueNames = memberUniqueNames;
	}

	/**
	 * Null when the role has no default member, so nothing is sent for it.
	 */
	@Nullable
	public static S_DefaultsDef create(OlapRoleDefaultMembers defaults) {
		List<OlapMember> members = defaults.getMembers();
		if (members.isEmpty()) {
			return null;
		}
		// Keeps the members' order and uses the default naming context. toList gives an
		// unmodifiable list.
		return new S_DefaultsDef(members.stream().map(member -> member.getUniqueName(OlapNameContext.DEFAULT_VALUES)).toList());
	}

	public List<String> getMemberUniqueNames() {
		return memberUniqueNames;
	}
}
