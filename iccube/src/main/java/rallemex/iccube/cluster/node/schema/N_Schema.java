/*
 * Indexes a node's measure groups by ref, so a request can look up the group whose measures it
 * aggregates.
 */
package rallemex.iccube.cluster.node.schema;

import rallemex.iccube.cluster.node.facts.N_MeasureGroup;
import rallemex.iccube.cluster.shared.schema.S_MeasureGroupRef;

import java.util.HashMap;
import java.util.Map;

/**
 * A schema on a node: its measure groups.
 */
public class N_Schema {
	private final Map<S_MeasureGroupRef, N_MeasureGroup> measureGroups = new HashMap<>();

	public N_Schema(N_MeasureGroup... measureGroups) {
		for (N_MeasureGroup measureGroup : measureGroups) {
			// When two groups have equal refs, the later one in the arguments replaces the
			// earlier.
			this.measureGroups.put(measureGroup.getRef(), measureGroup);
		}
	}

	public N_MeasureGroup getMeasureGroup(S_MeasureGroupRef ref) {
		// Null when no group was registered under this ref.
		return measureGroups.get(ref);
	}
}
