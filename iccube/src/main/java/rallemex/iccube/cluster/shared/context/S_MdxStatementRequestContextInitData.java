/*
 * Immutable holder for the statement-level settings a cluster node needs: client id, schema
 * reference, role, optional default members, drillthrough flag and the non-empty crossjoin bitmap
 * cache limit. S_MdxStatementRequestContextRef.createObjectInitData fills it from the live
 * statement context.
 */
package rallemex.iccube.cluster.shared.context;

import rallemex.iccube.cluster.shared.schema.S_DefaultsDef;
import rallemex.iccube.cluster.shared.schema.S_SchemaRef;

import org.jetbrains.annotations.Nullable;

public class S_MdxStatementRequestContextInitData {
	private final S_MdxStatementRequestContextRef ref;
	/**
	 * Filled from the request's client UUID by the producing reference.
	 */
	private final String clientUUID;
	private final S_SchemaRef schemaRef;

	/**
	 * Role name taken from the request's current permissions.
	 */
	private final String role;

	/**
	 * Stays null only if S_DefaultsDef.create returns null for the given defaults.
	 */
	@Nullable
	private final S_DefaultsDef defaults;
	private final boolean drillthroughActive;
	/**
	 * Exposed under the longer name getNonEmptyCrossjoinBitmapCacheLimit; the producer reads it
	 * from the statement context's getNeCjIndexCacheLimit.
	 */
	private final int neCrossjoinBitmapCacheLimit;

	public S_MdxStatementRequestContextInitData( S_MdxStatementRequestContextRef ref, String clientUUID, S_SchemaRef schemaRef, String role, @Nullable S_DefaultsDef defaults, boolean drillthroughActive, int neCrossjoinBitmapCacheLimit ) {
		this.ref = ref;
		this.clientUUID = clientUUID;
		this.schemaRef = schemaRef;
		this.role = role;
		this.defaults = defaults;
		this.drillthroughActive = drillthroughActive;
		this.neCrossjoinBitmapCacheLimit = neCrossjoinBitmapCacheLimit;
	}

	public S_MdxStatementRequestContextRef getRef() {
		return ref;
	}

	public String getClientUUID() {
		return clientUUID;
	}

	public S_SchemaRef getSchemaRef() {
		return schemaRef;
	}

	public String getRole() {
		return role;
	}

	@Nullable
	public S_DefaultsDef getDefaults() {
		return defaults;
	}

	public boolean isDrillthroughActive() {
		return drillthroughActive;
	}

	public int getNonEmptyCrossjoinBitmapCacheLimit() {
		return neCrossjoinBitmapCacheLimit;
	}
}
