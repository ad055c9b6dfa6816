/*
 * Tests N_SetEvaluatorContext against a two-page Orders measure group whose Amount facts are
 * summed over the rows a tuple selects. Helpers build a long fact column, per-member row bitmaps,
 * fact pages and a schema, then wrap a local cluster aggregator's init data into an evaluator. The
 * eval helper builds the tuple, marks its members in tupleD and returns the plain value. The last
 * test calls the no-drillthrough context's processor factory directly, one aggregation type at a
 * time.
 */
package rallemex.iccube.cluster.node.context;

import rallemex.iccube.builder.type.DistinctCountOptimType;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.cluster.master.local.facts.M_LocalClusterSetTupleAggregator;
import rallemex.iccube.cluster.node.facts.N_FactPage;
import rallemex.iccube.cluster.node.facts.N_MeasureGroup;
import rallemex.iccube.cluster.node.facts.sparse.N_PaginatedSparseList;
import rallemex.iccube.cluster.node.facts.sparse.N_SparseList;
import rallemex.iccube.cluster.node.schema.N_Schema;
import rallemex.iccube.cluster.shared.context.S_SetEvaluatorContextRef;
import rallemex.iccube.cluster.shared.schema.S_FactTupleDef;
import rallemex.iccube.cluster.shared.schema.S_FactTupleDef.Member;
import rallemex.iccube.cluster.shared.schema.S_MeasureDef;
import rallemex.iccube.cluster.shared.schema.S_MeasureGroupRef;
import rallemex.iccube.cluster.shared.schema.S_MeasureRef;
import rallemex.iccube.cluster.shared.schema.S_RequestSubCubeDef;
import rallemex.iccube.cluster.shared.schema.S_RequestSubCubeRef;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.facts.aggregation.OlapFactsAggregationProcessor;
import rallemex.iccube.olap.eval.facts.aggregation.OlapFactsMultiColumnAggregationProcessor;
import rallemex.iccube.olap.eval.facts.aggregation.OlapFactsRowNumberAggregationProcessor;
import rallemex.iccube.olap.eval.facts.aggregation.OlapFactsSingleColumnAggregationProcessor;
import rallemex.iccube.olap.eval.facts.aggregation.OlapFactsTableRowNumbersAggregationProcessor;
import rallemex.iccube.olap.eval.facts.aggregation.multicolumn.OlapFactMultiColumnAggregator;
import rallemex.iccube.olap.facts.column.columns.OlapFactColumnId;
import rallemex.iccube.olap.facts.column.columns.OlapLongScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.memlist.OlapFactInMemoryListFactory;
import rallemex.iccube.olap.index.bitmap.OlapBitSet;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class N_SetEvaluatorContextTest {
    /**
     * Shared evaluation context passed to every evalSetTuple call; only the default name context
     * is set, and the other arguments are null.
     */
    static final GFContext GF = new GFContext(OlapNameContext.DEFAULT_VALUES, null, null, null, null);
    static final S_MeasureGroupRef ORDERS = new S_MeasureGroupRef("Orders");
    // hierarchy 0: Product (0 pen, 1 ink, 2 paper); hierarchy 1: Geo (0 FR, 1 BE)
    static final int PRODUCT = 0, GEO = 1, PEN = 0, INK = 1, PAPER = 2, FR = 0, BE = 1;

    /**
     * Appends the values in order, so row i of the column holds values[i]; a null argument is
     * stored as a fact that adds nothing to a sum, as the 81 total below shows.
     */
    static OlapLongScalarEntityFactColumn longs(Long... values) {
        OlapLongScalarEntityFactColumn column = new OlapLongScalarEntityFactColumn(new OlapFactInMemoryListFactory(16), new OlapFactColumnId("amount", false), OlapBuilderInputType.LONG);
        for (Long value : values) {
            column.addNewValue(value);
        }
        return column;
    }

    /**
     * Builds one bitmap per member, indexed by member ordinal, each a single 32-bit word with bit
     * r set when row r belongs to that member, so rows must stay below 32; for example {0, 2}
     * gives the word 0b101 = 5.
     */
    static N_SparseList memberRows(int[]... rowsByMember) throws Exception {
        N_SparseList list = new N_PaginatedSparseList(rowsByMember.length, N_PaginatedSparseList.BITS_32);
        for (int member = 0; member < rowsByMember.length; member++) {
            int[] words = new int[1];
            for (int row : rowsByMember[member]) {
                words[0] |= 1 << row;
            }
            list.set(member, words);
        }
        return list;
    }

    /**
     * A page with one fact column named amount; the sparse lists follow hierarchy order, so page2,
     * given only Product, has no Geo restriction.
     */
    static N_FactPage page(OlapScalarEntityFactColumn amount, N_SparseList... memberRows) {
        return new N_FactPage(new String[]{"amount"}, new OlapScalarEntityFactColumn[]{amount}, new DistinctCountOptimType[1], memberRows);
    }

    // page 1: 10 (pen FR), 20 (pen BE), 30 (ink FR), null (ink BE); page 2, without Geo: 5 (pen), 7 (ink), 9 (ink)
    static N_Schema schema(boolean emptyAsZero) throws Exception {
        // Product lists pen {0,1}, ink {2,3} and paper none; Geo lists FR {0,2} and BE {1,3}, so
        // pen BE is row 1 alone.
        N_FactPage page1 = page(longs(10L, 20L, 30L, null), memberRows(new int[]{0, 1}, new int[]{2, 3}, new int[0]), memberRows(new int[]{0, 2}, new int[]{1, 3}));
        N_FactPage page2 = page(longs(5L, 7L, 9L), memberRows(new int[]{0}, new int[]{1, 2}, new int[0]));
        // emptyAsZero decides whether a tuple matching no row evaluates to null or to 0.0, as the
        // paper cases check.
        S_MeasureDef amount = new S_MeasureDef(new S_MeasureRef("Amount"), 0, OlapAggregationType.SUM, emptyAsZero);
        return new N_Schema(new N_MeasureGroup(ORDERS, List.of(amount), List.of(page1, page2)));
    }

    /**
     * Wraps a local cluster aggregator for Orders, the Amount measure and the given subcube refs,
     * then builds the node-side evaluator from the init data its S_SetEvaluatorContextRef creates.
     */
    static N_SetEvaluatorContext evaluator(N_MdxRequestContext request, S_FactTupleDef tuple, OlapBitSet tupleD, List<S_RequestSubCubeRef> subCubes) {
        OlapMeasureMember amount = new OlapMeasureMember(new OlapDimension("Measures").addHierarchy("Measures").addLevel("Measures", null), "Amount", OlapAggregationType.SUM, new S_MeasureRef("Amount"));
        M_LocalClusterSetTupleAggregator master = new M_LocalClusterSetTupleAggregator(null, null, ORDERS, tuple, tupleD, amount, null, null, subCubes);
        return new N_SetEvaluatorContext(request, new S_SetEvaluatorContextRef(master).createObjectInitData());
    }

    /**
     * tupleD(members.length) covers every member of the tuple; tupleD(0) covers none, so no member
     * restricts.
     */
    static OlapBitSet tupleD(int count) {
        OlapBitSet tupleD = new OlapBitSet();
        tupleD.set(0, count);
        return tupleD;
    }

    /**
     * Builds a fresh evaluator for each call, so each assertion uses its own tuple with every
     * member in tupleD.
     */
    static Object eval(N_MdxRequestContext request, List<S_RequestSubCubeRef> subCubes, Member... members) {
        S_FactTupleDef tuple = new S_FactTupleDef(members);
        return evaluator(request, tuple, tupleD(members.length), subCubes).evalSetTuple(GF, tuple).asValue();
    }

    @Test
    void evalSetTuple() throws Exception {
        // Plain request: empty facts stay empty, drillthrough is off and there are no request
        // subcubes.
        N_MdxRequestContext request = new N_MdxRequestContext(schema(false), false, List.of());
        S_FactTupleDef pen = new S_FactTupleDef(Member.standard(PRODUCT, PEN));
        N_SetEvaluatorContext evaluator = evaluator(request, pen, tupleD(1), List.of());
        // The context's ref points back at the very evaluator it came from.
        assertSame(evaluator, evaluator.getRef().getReferenced());
        // 3 rows: 10 + 20 + 5
        assertEquals(35.0, evaluator.evalSetTuple(GF, pen).asValue());

        // page 2 does not depend on Geo, so BE keeps its pen row
        assertEquals(25.0, eval(request, List.of(), Member.standard(PRODUCT, PEN), Member.standard(GEO, BE)));
        // a category stands for pen and ink: every row, the null fact adding nothing
        assertEquals(81.0, eval(request, List.of(), Member.category(PRODUCT, 9, new int[]{PEN, INK}, 1)));
        // no matching row: empty, or zero where the measure says so
        assertEquals(null, eval(request, List.of(), Member.standard(PRODUCT, PAPER)));
        // Same tuple over a schema built with emptyAsZero set to true: no matching rows now give
        // 0.0.
        assertEquals(0.0, eval(new N_MdxRequestContext(schema(true), false, List.of()), List.of(), Member.standard(PRODUCT, PAPER)));

        // members outside tupleD do not restrict: nothing restricts, so all rows count
        assertEquals(81.0, evaluator(request, pen, tupleD(0), List.of()).evalSetTuple(GF, pen).asValue());

        // the request subcube keeps FR (page 1) and everything of page 2: 10 + 5
        S_RequestSubCubeRef frRef = new S_RequestSubCubeRef(1);
        // Subcube 1 restricts hierarchy GEO to member FR; the evaluator only applies the subcube
        // refs it is given, here frRef.
        N_MdxRequestContext withSubCube = new N_MdxRequestContext(schema(false), false, List.of(new S_RequestSubCubeDef(frRef, new int[]{GEO}, new int[][]{{FR}})));
        assertEquals(15.0, eval(withSubCube, List.of(frRef), Member.standard(PRODUCT, PEN)));
    }

    @Test
    void evalSetTupleThroughAggregatorWithDrillthrough() throws Exception {
        // Drillthrough is active from the start, with emptyAsZero: evaluation still yields the
        // same 35, and 0.0 for paper.
        N_MdxRequestContext drillthrough = new N_MdxRequestContext(schema(true), true, List.of());
        assertEquals(35.0, eval(drillthrough, List.of(), Member.standard(PRODUCT, PEN)));
        assertEquals(0.0, eval(drillthrough, List.of(), Member.standard(PRODUCT, PAPER)));

        // drillthrough turned on after the evaluator was made without an aggregator
        boolean[] active = {false};
        // An anonymous subclass reads a one-element array, because an inner class can only capture
        // effectively final locals; the test flips the array's value later.
        N_MdxRequestContext turning = new N_MdxRequestContext(schema(false), false, List.of()) {
            @Override
            public boolean isDrillthroughActive() {
                return active[0];
            }
        };
        S_FactTupleDef pen = new S_FactTupleDef(Member.standard(PRODUCT, PEN));
        N_SetEvaluatorContext evaluator = evaluator(turning, pen, tupleD(1), List.of());
        // Set only after the evaluator exists, so its construction saw drillthrough off.
        active[0] = true;
        RuntimeException error = assertThrows(RuntimeException.class, () -> evaluator.evalSetTuple(GF, pen));
        assertEquals("internal error: missing aggregator (DRILLTHROUGH activated)", error.getMessage());
    }

    /**
     * Runs one aggregation type over a 10, 20, 30 column: checks which processor class the
     * no-drillthrough context picks, feeds the given row numbers in order and returns the
     * aggregator's value.
     */
    static Object process(OlapAggregationType type, Class<?> processorClass, int... rows) {
        OlapLongScalarEntityFactColumn amount = longs(10L, 20L, 30L);
        OlapScalarEntityFactColumn.Aggregator aggregator = OlapScalarEntityFactColumn.createMultiColumnAggregator(amount, type);
        OlapFactsAggregationProcessor processor = N_NoDrillthroughContext.INSTANCE.createMultiColumnAggrProcessor(type, null, aggregator, amount);
        assertInstanceOf(processorClass, processor);
        for (int row : rows) {
            processor.aggregateRow(row);
        }
        return aggregator.asScalarEntity().asValue();
    }

    @Test
    void noDrillthroughProcessors() {
        // VECTOR_ROW_NUMBER keeps each fed row number in order, repeats included: rows 2, 0, 2
        // give {2, 0, 2}.
        assertArrayEquals(new double[]{2, 0, 2}, (double[]) process(OlapAggregationType.VECTOR_ROW_NUMBER, OlapFactsRowNumberAggregationProcessor.class, 2, 0, 2));
        // TABLE_ROW_NUMBER yields each row once, in ascending order: rows 2, 0, 2 give {0, 2}.
        assertArrayEquals(new double[]{0, 2}, (double[]) process(OlapAggregationType.TABLE_ROW_NUMBER, OlapFactsTableRowNumbersAggregationProcessor.class, 2, 0, 2));
        // MAX over rows 0 and 1 picks 20 from 10 and 20.
        assertEquals(20.0, process(OlapAggregationType.MAX, OlapFactsSingleColumnAggregationProcessor.class, 0, 1));

        // Two columns aggregated together: SUM on the first, and COUNT on the second, whose row 1
        // is null.
        OlapScalarEntityFactColumn[] columns = {longs(10L, 20L, 30L), longs(1L, null, 3L)};
        OlapFactMultiColumnAggregator multi = OlapScalarEntityFactColumn.createMultiColumnAggregator(columns, new OlapAggregationType[]{OlapAggregationType.SUM, OlapAggregationType.COUNT});
        OlapFactsAggregationProcessor processor = N_NoDrillthroughContext.INSTANCE.createMultiColumnAggrProcessor(null, multi, columns);
        assertInstanceOf(OlapFactsMultiColumnAggregationProcessor.class, processor);
        processor.aggregateRow(1);
        processor.aggregateRow(2);
        // Rows 1 and 2: SUM is 20 + 30 = 50, while COUNT sees null and then 3 and counts only the
        // 3.
        assertEquals(50.0, multi.asScalarEntities()[0].asValue());
        assertEquals(1.0, multi.asScalarEntities()[1].asValue());
    }
}
