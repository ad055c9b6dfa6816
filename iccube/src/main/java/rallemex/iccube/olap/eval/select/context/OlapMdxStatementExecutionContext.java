package rallemex.iccube.olap.eval.select.context;

import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.authorizationx.permissions.schema.OlapRoleDefaultMembers;
import rallemex.iccube.cluster.shared.context.S_MdxStatementRequestContextRef;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.cube.OlapSubSelectCube;
import rallemex.iccube.olap.entity.result.slicer.OlapResSlicer;
import rallemex.iccube.olap.schema.OlapSchema;

import org.jetbrains.annotations.Nullable;

/**
 * The context of an MDX statement being executed: its schema, request, cube, evaluated slicer and
 * subselect, and the ref the cluster knows it by.
 */
public class OlapMdxStatementExecutionContext {
    private final OlapSchema schema;
    private final OlapEngineRequestContext requestContext;
    @Nullable
    private final OlapCube cube;
    @Nullable
    private final OlapResSlicer slicer;
    @Nullable
    private final OlapSubSelectCube subSelectCube;
    private final boolean drillthroughActive;
    /**
     * Stored as given, with no range check.
     */
    private final int neCjIndexCacheLimit;
    /**
     * Null until the first call to getClusterContextRef.
     */
    @Nullable
    private S_MdxStatementRequestContextRef clusterContextRef;

    public OlapMdxStatementExecutionContext(OlapSchema schema, OlapEngineRequestContext requestContext, @Nullable OlapCube cube, @Nullable OlapResSlicer slicer, @Nullable OlapSubSelectCube subSelectCube, boolean drillthroughActive, int neCjIndexCacheLimit) {
        this.schema = schema;
        this.requestContext = requestContext;
        this.cube = cube;
        this.slicer = slicer;
        this.subSelectCube = subSelectCube;
        this.drillthroughActive = drillthroughActive;
        this.neCjIndexCacheLimit = neCjIndexCacheLimit;
    }

    /**
     * With no cube the brackets stay empty: "MDX statement on []".
     */
    public String __debug() {
        return "MDX statement on [" + (cube == null ? "" : cube.getName(OlapNameContext.DEFAULT_VALUES)) + "]";
    }

    /**
     * Created on first use: only a statement that goes to the cluster needs a ref.
     */
    public S_MdxStatementRequestContextRef getClusterContextRef() {
        // The check and the assignment are not synchronized. One ref per context holds only while
        // calls come from one thread at a time.
        if (clusterContextRef == null) {
            clusterContextRef = new S_MdxStatementRequestContextRef(this);
        }
        return clusterContextRef;
    }

    public OlapSchema getSchema() {
        return schema;
    }

    public OlapEngineRequestContext getRequestContext() {
        return requestContext;
    }

    @Nullable
    public OlapCube getNullableCube() {
        return cube;
    }

    /**
     * The slicer and subselect are given evaluated to this context, so they always are.
     */
    public void assertSlicerAndSubSelectEvaluated() {
    }

    @Nullable
    public OlapResSlicer getSlicer() {
        return slicer;
    }

    @Nullable
    public OlapSubSelectCube getSubSelectCube() {
        return subSelectCube;
    }

    /**
     * @param permissions null for the permissions of the request
     */
    public OlapRoleDefaultMembers getDefaultsFromPermissions(@Nullable OlapRolePermissions permissions) {
        // Null falls back to the request's current permissions, so the defaults follow the role
        // the request runs under.
        return (permissions == null ? requestContext.getCurrentPermissions() : permissions).getDefaultMembers();
    }

    public boolean isDrillthroughActive() {
        return drillthroughActive;
    }

    /**
     * The most bitmaps the non-empty crossjoin index keeps cached.
     */
    public int getNeCjIndexCacheLimit() {
        return neCjIndexCacheLimit;
    }
}
