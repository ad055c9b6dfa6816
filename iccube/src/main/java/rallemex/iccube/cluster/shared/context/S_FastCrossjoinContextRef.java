/*
 * Wraps an OlapFastCrossjoinContext as a cluster context reference with its own sequential id.
 * createObjectInitData pairs the owning statement's cluster reference with this reference, so the
 * receiving side can attach the crossjoin context to its statement.
 */
package rallemex.iccube.cluster.shared.context;

import rallemex.iccube.cluster.shared.common.S_ContextRef;
import rallemex.iccube.olap.eval.select.context.OlapFastCrossjoinContext;
import rallemex.iccube.olap.eval.select.context.OlapMdxStatementExecutionContext;

import java.util.concurrent.atomic.AtomicLong;

public class S_FastCrossjoinContextRef extends S_ContextRef {
	/**
	 * Static and shared by every instance of this class; getAndIncrement gives each reference a
	 * distinct id starting at 0, even when references are created on several threads at once.
	 */
	private final static AtomicLong NEXT_UID = new AtomicLong( 0 );
	private final OlapFastCrossjoinContext m_fastCrossjoinContext;
	private final OlapFastCrossjoinContext context;

	public S_FastCrossjoinContextRef( OlapFastCrossjoinContext context ) {
		super( context.__debug(), NEXT_UID.getAndIncrement() );
		this.m_fastCrossjoinContext = context;
		this.context = context;
	}

	/**
	 * The statement reference comes from the wrapped context's statement at call time, so the
	 * statement context must already have its cluster reference.
	 */
	public S_FastCrossjoinContextInitData createObjectInitData() {
		OlapMdxStatementExecutionContext statementContext = m_fastCrossjoinContext.getStatementContext();
		return new S_FastCrossjoinContextInitData( statementContext.getClusterContextRef(), this );
	}

	public OlapFastCrossjoinContext context() {
		return m_fastCrossjoinContext;
	}
}
