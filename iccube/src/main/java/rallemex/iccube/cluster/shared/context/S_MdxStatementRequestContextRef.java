/*
 * Wraps an MDX statement execution context as a cluster statement reference with its own
 * sequential id. createObjectInitData reads the schema, request permissions, default members,
 * drillthrough flag and cache limit from that context and packs them into
 * S_MdxStatementRequestContextInitData.
 */
package rallemex.iccube.cluster.shared.context;

import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.authorizationx.permissions.schema.OlapRoleDefaultMembers;
import rallemex.iccube.cluster.shared.common.S_ContextRef;
import rallemex.iccube.cluster.shared.schema.S_DefaultsDef;
import rallemex.iccube.cluster.shared.schema.S_SchemaDef;
import rallemex.iccube.cluster.shared.schema.S_SchemaRef;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.eval.select.context.OlapMdxStatementExecutionContext;
import rallemex.iccube.olap.schema.OlapSchema;

import java.util.concurrent.atomic.AtomicLong;

public class S_MdxStatementRequestContextRef extends S_ContextRef {
	/**
	 * Own static counter, so ids are sequential within this class only and can repeat ids of the
	 * other reference classes.
	 */
	private final static AtomicLong NEXT_UID = new AtomicLong( 0 );
	private final OlapMdxStatementExecutionContext m_mdxStatementContext;

	public S_MdxStatementRequestContextRef( OlapMdxStatementExecutionContext context ) {
		super( context.__debug(), NEXT_UID.getAndIncrement() );
		this.m_mdxStatementContext = context;
	}

	/**
	 * Every value is read when this is called, so later changes to the statement context are not
	 * reflected in data already built.
	 */
	public S_MdxStatementRequestContextInitData createObjectInitData() {
		OlapSchema schema = m_mdxStatementContext.getSchema();
		S_SchemaDef schemaDef = schema.getClusterSchemaDef();
		S_SchemaRef schemaRef = schemaDef.getRef();

		OlapEngineRequestContext reqContext = m_mdxStatementContext.getRequestContext();
		// Role and client UUID both come from the request context, not from the statement itself.
		OlapRolePermissions perms = reqContext.getCurrentPermissions();

		String requestUUID = reqContext.getRequestClientUUID();
		String role = perms.getRoleName();

		// Default members come from the current permissions, with null as the argument, and are
		// then converted for transfer by S_DefaultsDef.create.
		OlapRoleDefaultMembers defaults = m_mdxStatementContext.getDefaultsFromPermissions( null );
		S_DefaultsDef defaultsDef = S_DefaultsDef.create( defaults );

		boolean drillthrough = m_mdxStatementContext.isDrillthroughActive();
		int neCrossjoinBitmapCacheLimit = m_mdxStatementContext.getNeCjIndexCacheLimit();
		return new S_MdxStatementRequestContextInitData( this, requestUUID, schemaRef, role, defaultsDef, drillthrough, neCrossjoinBitmapCacheLimit );
	}


}
