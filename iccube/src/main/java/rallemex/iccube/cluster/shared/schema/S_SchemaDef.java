package rallemex.iccube.cluster.shared.schema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A schema as the cluster knows it: its ref and its cubes, by name.
 */
public class S_SchemaDef {
	private final S_SchemaRef ref;
	private final Map<String, S_CubeDef> cubes = new HashMap<>();

	public S_SchemaDef(String name, List<String> cubeNames) {
		this.ref = new S_SchemaRef(name);
		for (String cubeName : cubeNames) {
			// A repeated cube name replaces the earlier entry, so names stay unique.
			cubes.put(cubeName, new S_CubeDef(cubeName));
		}
	}

	public S_SchemaRef getRef() {
		return ref;
	}

	@Nullable
	public S_CubeDef resolveCube(String name) {
		// Null for an unknown name; the match is exact and case-sensitive.
		return cubes.get(name);
	}
}
