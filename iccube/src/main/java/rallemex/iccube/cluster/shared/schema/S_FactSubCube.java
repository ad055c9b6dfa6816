package rallemex.iccube.cluster.shared.schema;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A restriction of the facts: per hierarchy (by unique name), the unique names of the members a
 * fact must belong to; a hierarchy not listed is not restricted, so an empty subcube keeps all.
 */
public class S_FactSubCube {
	private final Map<String, Set<String>> members = new LinkedHashMap<>();

	public void add(String hierarchyUniqueName, String memberUniqueName) {
		// The set for a hierarchy is made on first use. Adding the same member twice keeps one
		// entry, in its first position.
		members.computeIfAbsent(hierarchyUniqueName, name -> new LinkedHashSet<>()).add(memberUniqueName);
	}

	public Map<String, Set<String>> getMembers() {
		return members;
	}
}
