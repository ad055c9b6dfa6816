/*
 * Checks the init data that the shared context refs create from a statement, a request and a fast
 * crossjoin context. Each statement is built from a one-cube Shop schema and a request context
 * whose role may carry default members. Statement init data copies schema, client, role, defaults
 * and limits. Request init data always carries the cube but adds slicer and subselect only when
 * dynamic, and crossjoin init data points back to the refs it came from.
 */
package rallemex.iccube.cluster.shared.context;

import rallemex.common.xmla.CdXmlaCaller;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.authorizationx.permissions.schema.OlapRoleDefaultMembers;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.cube.OlapSubSelectCube;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.member.OlapMemberKey;
import rallemex.iccube.olap.entity.result.slicer.OlapResSlicer;
import rallemex.iccube.olap.entity.subcube.OlapSubCubeEntity;
import rallemex.iccube.olap.entity.tuple.OlapTuple;
import rallemex.iccube.olap.eval.select.context.OlapFastCrossjoinContext;
import rallemex.iccube.olap.eval.select.context.OlapMdxStatementExecutionContext;
import rallemex.iccube.olap.schema.OlapSchema;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class S_ContextRefsTest {
    private final OlapCube sales = new OlapCube("Sales");
    private final OlapLevel article = new OlapDimension("Product").addHierarchy("Product").addLevel("Article", null);
    private final OlapMember pen = member(article, "pen");
    private final OlapMember ink = member(article, "ink");
    /**
     * Members on two hierarchies, so the slicer and subselect maps are grouped by hierarchy unique
     * name.
     */
    private final OlapMember france = member(new OlapDimension("Geo").addHierarchy("Geo").addLevel("Country", null), "France");

    private static OlapMember member(OlapLevel level, String name) {
        return new OlapMember(level, name, OlapMemberKey.NO_VALUE, Map.of());
    }

    /**
     * Builds a statement over the Shop schema with role analyst, client client-1 and the given
     * cube, slicer and subselect; statementInitData expects drillthrough active and a bitmap cache
     * limit of 50 from this setup.
     */
    private OlapMdxStatementExecutionContext statement(@Nullable OlapCube cube, List<OlapMember> defaults, @Nullable OlapResSlicer slicer, @Nullable OlapSubSelectCube subSelect) {
        OlapEngineRequestContext request = new OlapEngineRequestContext(null, null, new OlapRolePermissions("analyst", new OlapRoleDefaultMembers(defaults)), "client-1",
                CdXmlaCaller.Generic, false, false);
        return new OlapMdxStatementExecutionContext(new OlapSchema("Shop", List.of(), List.of(sales)), request, cube, slicer, subSelect, true, 50);
    }

    @Test
    void statementInitData() {
        OlapMdxStatementExecutionContext statement = statement(sales, List.of(pen), null, null);
        S_MdxStatementRequestContextInitData data = statement.getClusterContextRef().createObjectInitData();
        assertEquals("Shop", data.getSchemaRef().name());
        assertEquals("client-1", data.getClientUUID());
        assertEquals("analyst", data.getRole());
        // Unique names run dimension, hierarchy, level and member, each in brackets.
        assertEquals(List.of("[Product].[Product].[Article].[pen]"), data.getDefaults().getMemberUniqueNames());
        assertTrue(data.isDrillthroughActive());
        assertEquals(50, data.getNonEmptyCrossjoinBitmapCacheLimit());

        // a role without default members sends none
        assertNull(statement(sales, List.of(), null, null).getClusterContextRef().createObjectInitData().getDefaults());
    }

    @Test
    void requestInitData() {
        OlapResSlicer slicer = new OlapResSlicer(List.of(new OlapTuple(pen), new OlapTuple(ink)));
        // A visual subselect holding the France tuple; dynamic init data turns it into a map under
        // the Geo hierarchy.
        OlapSubSelectCube visual = new OlapSubSelectCube(true, List.of(List.of(new OlapTuple(france))), List.of(new OlapSubCubeEntity(List.of(france))));
        OlapMdxStatementExecutionContext statement = statement(sales, List.of(), slicer, visual);

        // Not dynamic: the cube name is sent, but the slicer and subselect the statement has are
        // left out.
        S_MdxRequestContextInitData stat = new S_MdxRequestContextRef(statement, false).createObjectInitData();
        assertFalse(stat.isDynamic());
        assertEquals("Sales", stat.getCubeRef().name());
        assertNull(stat.getSlicer());
        assertNull(stat.getSubSelect());

        S_MdxRequestContextInitData dynamic = new S_MdxRequestContextRef(statement, true).createObjectInitData();
        assertTrue(dynamic.isDynamic());
        // Dynamic: slicer members are grouped by hierarchy unique name, with pen and ink both
        // under Product.
        assertEquals(Map.of("[Product].[Product]", Set.of("[Product].[Product].[Article].[pen]", "[Product].[Product].[Article].[ink]")), dynamic.getSlicer().getMembers());
        assertEquals(Map.of("[Geo].[Geo]", Set.of("[Geo].[Geo].[Country].[France]")), dynamic.getSubSelect().getMembers());

        // no slicer, no subselect: no slicer subcube, an empty subselect one
        S_MdxRequestContextInitData bare = new S_MdxRequestContextRef(statement(sales, List.of(), null, null), true).createObjectInitData();
        assertNull(bare.getSlicer());
        assertTrue(bare.getSubSelect().getMembers().isEmpty());

        // A statement without a cube fails at init data creation with this internal error.
        RuntimeException noCube = assertThrows(RuntimeException.class, () -> new S_MdxRequestContextRef(statement(null, List.of(), null, null), true).createObjectInitData());
        assertEquals("internal error: inconsistent MDX evaluation (missing cube)", noCube.getMessage());
    }

    @Test
    void crossjoinInitData() {
        OlapMdxStatementExecutionContext statement = statement(sales, List.of(), null, null);
        OlapFastCrossjoinContext crossjoin = new OlapFastCrossjoinContext(statement);
        S_FastCrossjoinContextRef ref = new S_FastCrossjoinContextRef(crossjoin);
        S_FastCrossjoinContextInitData data = ref.createObjectInitData();
        // The crossjoin init data holds the very ref that created it and the statement's cluster
        // context ref instance, not copies.
        assertSame(ref, data.getRef());
        assertSame(statement.getClusterContextRef(), data.getMdxStatementContextRef());
    }
}
