/*
 * Immutable holder for everything needed to rebuild one MDX request context elsewhere in the
 * cluster. It carries the request's reference, the cube reference and, for dynamic requests only,
 * the slicer and sub-select as fact sub-cubes. S_MdxRequestContextRef.createObjectInitData is the
 * producer.
 */
package rallemex.iccube.cluster.shared.context;

import rallemex.iccube.cluster.shared.schema.S_CubeRef;
import rallemex.iccube.cluster.shared.schema.S_FactSubCube;
import rallemex.iccube.olap.eval.select.context.OlapMdxStatementExecutionContext;

import org.jetbrains.annotations.Nullable;

public class S_MdxRequestContextInitData {
	private final S_MdxRequestContextRef ref;

	/**
	 * False means slicer and subSelect were never computed and are null; true means they were
	 * filled from the evaluated statement.
	 */
	private final boolean dynamic;

	private final S_CubeRef cubeRef;
	@Nullable
	private final S_FactSubCube slicer;
	@Nullable
	private final S_FactSubCube subSelect;
	private final OlapMdxStatementExecutionContext m_mdxStatementContext;

	public S_MdxRequestContextInitData( OlapMdxStatementExecutionContext mdxStatementContext, S_MdxRequestContextRef ref, boolean dynamic, S_CubeRef cubeRef, @Nullable S_FactSubCube slicer, @Nullable S_FactSubCube subSelect ) {
		this.m_mdxStatementContext = mdxStatementContext;
		this.ref = ref;
		this.dynamic = dynamic;
		this.cubeRef = cubeRef;
		this.slicer = slicer;
		this.subSelect = subSelect;
	}

	public OlapMdxStatementExecutionContext getStatementContext() {
		return m_mdxStatementContext;
	}

	/**
	 * Not stored: read from the statement context on each call, so it reflects that context's
	 * current cluster reference.
	 */
	public S_MdxStatementRequestContextRef getMdxStatementContextRef() {
		return m_mdxStatementContext.getClusterContextRef();
	}

	public S_MdxRequestContextRef getRef() {
		return ref;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public S_CubeRef getCubeRef() {
		return cubeRef;
	}

	@Nullable
	public S_FactSubCube getSlicer() {
		return slicer;
	}

	@Nullable
	public S_FactSubCube getSubSelect() {
		return subSelect;
	}


}
