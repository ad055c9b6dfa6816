package rallemex.iccube.cluster.shared.context;

/**
 * What a remote side needs to rebuild a fast-crossjoin context: its statement's ref and its own.
 */
public class S_FastCrossjoinContextInitData {
	/**
	 * Both refs are fixed at construction, and neither is checked for null.
	 */
	private final S_MdxStatementRequestContextRef mdxStatementContextRef;
	private final S_FastCrossjoinContextRef ref;

	public S_FastCrossjoinContextInitData(S_MdxStatementRequestContextRef mdxStatementContextRef, S_FastCrossjoinContextRef ref) {
		this.mdxStatementContextRef = mdxStatementContextRef;
		this.ref = ref;
	}

	public S_MdxStatementRequestContextRef getMdxStatementContextRef() {
		return mdxStatementContextRef;
	}

	public S_FastCrossjoinContextRef getRef() {
		return ref;
	}
}
