/*
 * Wraps an MDX statement execution context as a cluster request reference and turns it into
 * S_MdxRequestContextInitData on demand. The cube is always resolved by name against the schema's
 * cluster definition. Only when the reference is dynamic are the slicer and sub-select converted
 * into fact sub-cubes.
 */
package rallemex.iccube.cluster.shared.context;

import rallemex.iccube.cluster.master.schema.M_SchemaSubCubeFactory;
import rallemex.iccube.cluster.shared.common.S_ContextRef;
import rallemex.iccube.cluster.shared.schema.S_CubeDef;
import rallemex.iccube.cluster.shared.schema.S_CubeRef;
import rallemex.iccube.cluster.shared.schema.S_FactSubCube;
import rallemex.iccube.cluster.shared.schema.S_SchemaDef;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.cube.OlapSubSelectCube;
import rallemex.iccube.olap.entity.result.slicer.OlapResSlicer;
import rallemex.iccube.olap.entity.subcube.OlapSubCubeEntity;
import rallemex.iccube.olap.entity.tuple.OlapTuple;
import rallemex.iccube.olap.eval.select.context.OlapMdxStatementExecutionContext;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class S_MdxRequestContextRef extends S_ContextRef {
	private final static AtomicLong NEXT_UID = new AtomicLong( 0 );
	private final OlapMdxStatementExecutionContext m_mdxStatementContext;
	/**
	 * Fixed at construction; decides whether createObjectInitData includes slicer and sub-select
	 * data.
	 */
	private final boolean m_dynamic;

	public S_MdxRequestContextRef( OlapMdxStatementExecutionContext context, boolean dynamic ) {
		super( context.__debug(), NEXT_UID.getAndIncrement() );
		this.m_mdxStatementContext = context;
		this.m_dynamic = dynamic;
	}

	/**
	 * Fails with a RuntimeException if the statement has no cube yet, so call it only after the
	 * cube is known.
	 */
	public S_MdxRequestContextInitData createObjectInitData() {
		OlapCube cube = m_mdxStatementContext.getNullableCube();
		if( cube == null ) {
			throw new RuntimeException( "internal error: inconsistent MDX evaluation (missing cube)" );
		}

		OlapCube clusterCube = cube.getClusterCube();

		S_SchemaDef schemaDef = m_mdxStatementContext.getSchema().getClusterSchemaDef();
		// The cluster cube's name under OlapNameContext.DEFAULT_VALUES is the lookup key, so the
		// cluster schema must define a cube with that name.
		S_CubeDef cubeDef = schemaDef.resolveCube( clusterCube.getName( OlapNameContext.DEFAULT_VALUES ) );
		S_CubeRef cubeRef = cubeDef.getRef();

		// Static requests stop here: slicer and sub-select are neither checked nor built, and both
		// are sent as null.
		if( !m_dynamic ) {
			return new S_MdxRequestContextInitData( m_mdxStatementContext, this, false, cubeRef, null, null );
		}

		// Dynamic requests need the slicer and sub-select already evaluated before they can be
		// read below.
		m_mdxStatementContext.assertSlicerAndSubSelectEvaluated();

		OlapResSlicer slicer = m_mdxStatementContext.getSlicer();
		if( slicer != null ) {
			// touchCategories runs on both the slicer and the sub-select before the factory builds
			// sub-cubes from them.
			slicer.touchCategories();
		}

		OlapSubSelectCube subSelect = m_mdxStatementContext.getSubSelectCube();
		if( subSelect != null ) {
			subSelect.touchCategories();
		}

		S_FactSubCube slicerSubCube = slicer == null ? null : M_SchemaSubCubeFactory.createForSlicer( slicer );
		// A non-visual or missing sub-select gives an empty definition rather than null.
		List<List<OlapTuple>> definition = subSelect == null || !subSelect.isVisual() ? Collections.emptyList() : subSelect.getDefinition();
		List<OlapSubCubeEntity> subCubes = subSelect == null ? null : subSelect.getSubCubes();

		// Called even without a sub-select (empty definition, null sub-cubes), so dynamic init
		// data always has a sub-select sub-cube while the slicer one may be null.
		S_FactSubCube subSelectSubCube = M_SchemaSubCubeFactory.createForSubSelect( definition, subCubes );

		return new S_MdxRequestContextInitData( m_mdxStatementContext, this, true, cubeRef, slicerSubCube, subSelectSubCube );
	}
}
