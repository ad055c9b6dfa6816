/*
 * Tests drillthrough RETURN functions. Each call builds a parsed expression from a function name
 * and arguments, creates an OlapDrillthroughFunctionReturn, sets it up against a select context on
 * a small Sales cube, and asks it for processors. Member functions are checked on the member pen
 * or France; row functions are checked on a cell context at row 7. Column identifiers and rendered
 * values are compared as one string, and error cases compare the exact evaluation message.
 */
package rallemex.iccube.olap.goodies.drillthrough;

import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.mdx.parser.ast.expression.drillthrough.MdxDrillthroughFunctionReturnExpression;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.id.OlapEntityIdentifier;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.entity.member.OlapCalculatedMember;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.member.OlapMemberKey;
import rallemex.iccube.olap.entity.scalar.OlapNumericEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.entity.scalar.OlapStringEntity;
import rallemex.iccube.olap.entity.tuple.OlapTuple;
import rallemex.iccube.olap.eval.exception.OlapEvaluationException;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.execinstr.gf.nodes.GFNode;
import rallemex.iccube.olap.eval.execinstr.gf.tuple.GFFactsEvalTuple;
import rallemex.iccube.olap.eval.id.OlapIdentifierInstr;
import rallemex.iccube.olap.eval.instr.OlapConstantInstr;
import rallemex.iccube.olap.eval.instr.OlapInstr;
import rallemex.iccube.olap.eval.select.context.OlapSelectStatementExecutionContext;
import rallemex.iccube.olap.goodies.drillthrough.returns.OlapDrillthroughFunctionReturn;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The fields form a two-dimension cube with calculated measure Margin, plus a cell context
 * evaluated at (pen, France, Margin).
 */
class OlapDrillthroughFunctionReturnTest {
    private final OlapCube cube = new OlapCube("Sales");
    private final OlapSelectStatementExecutionContext select = new OlapSelectStatementExecutionContext(cube);
    private final OlapMember pen;
    private final OlapMember france;
    private final GFContext cell;

    /**
     * The Article level has two key parts, a string and an integer, so pen's key is ("P", 1);
     * France's key is ("FR", 33). The cell context evaluates Margin through the tuple (pen,
     * Amount) and the node [Measures].[Amount].
     */
    OlapDrillthroughFunctionReturnTest() {
        OlapDimension product = new OlapDimension("Product");
        OlapLevel article = product.addHierarchy("Product").addLevel("Article", new OlapBuilderInputType[]{OlapBuilderInputType.STRING, OlapBuilderInputType.INTEGER});
        pen = new OlapMember(article, "pen", new OlapMemberKey(new OlapStringEntity<>("P"), new OlapNumericEntity(1)), Map.of("Color", new OlapStringEntity<>("Blue")));
        OlapDimension geo = new OlapDimension("Geo");
        france = new OlapMember(geo.addHierarchy("Geo").addLevel("Country", null), "France", new OlapMemberKey(new OlapStringEntity<>("FR"), new OlapNumericEntity(33)), Map.of());
        OlapLevel measures = new OlapDimension("Measures").addHierarchy("Measures").addLevel("Measures", null);
        cube.addDimension(product);
        cube.addDimension(geo);
        OlapCalculatedMember margin = new OlapCalculatedMember(measures, "Margin");
        OlapTuple cellTuple = new OlapTuple(pen, france, margin);
        cell = new GFContext(OlapNameContext.DEFAULT_VALUES, cellTuple, margin, new GFFactsEvalTuple(pen, new OlapMeasureMember(measures, "Amount", OlapAggregationType.SUM)), new GFNode(id("Measures", "Amount")));
    }

    @Test
    void returnFunctionsGiveTheirColumnsAndValues() {
        // Function names match regardless of case ("name", "UNIQUENAME", "calcmember").
        assertMember("Name([Product])=pen", processors("name", null, id("product")));
        assertMember("UniqueName([Product])=[Product].[Product].[Article].[pen]", processors("UNIQUENAME", null, id("Product")));
        // Key part 1 is the integer part, rendered through its double value as "1.0".
        assertMember("Key([Product],1)=1.0", processors("Key", null, id("Product"), number(1)));
        // A property reached through the level path resolves "color" to the Color property.
        assertMember("Property([Product].[color] )=Blue", processors("Property", null, id("Product", "Product", "Article", "color")));
        assertMember("Property([Product].[Color] )=Blue", processors("Property", null, id("Product", "Product", "Color")));
        // An unknown property still yields a column, with an empty rendered value.
        assertMember("Property([Product].[Size] )=", processors("Property", null, id("Product", "Size")));
        // A given column name replaces the generated identifier.
        assertMember("name=Blue", processors("Property", "name", id("Product", "Color")));

        OlapDrillthroughReturnProcessor keys = processors("Key", null, id("Geo")).getFirst();
        assertEquals(List.of("Key([Geo],0)"), List.of(keys.getColumnIdentifier()));
        // Without an index, Key returns every key part of the member processed.
        assertEquals("FR,33.0", values(keys.processIndexColumn(select, france)));
        // After processing France, the identifier lists both key parts; before, only part 0, so
        // the column count is learnt from the first member processed.
        assertEquals(List.of("Key([Geo],0)", "Key([Geo],1)"), List.of(keys.getColumnIdentifier()));

        assertRow("RowId()=7.0", processors("RowId", null));
        assertRow("Cell()=([Product].[Product].[Article].[pen], [Geo].[Geo].[Country].[France], [Measures].[Margin])", processors("Cell", null));
        // PartitionId's identifier has no parentheses, and its value renders empty.
        assertRow("PartitionId=", processors("PartitionId", null));
        // "calcmember" expands to four processors, listed here in their returned order.
        assertRow("CalcMemberName()=Margin,CalcMemberUniqueName()=[Measures].[Margin],"
                + "CalcMemberTuple()=([Product].[Product].[Article].[pen], [Measures].[Amount]),CalcMemberInstr()=[Measures].[Amount]",
                processors("calcmember", null));
    }

    @Test
    void checkedErrorsAnswerWithTheirMessage() {
        assertError("The drillthrough RETURN function has 0 argument(s) where 1 is expected.", () -> processors("Name", null));
        assertError("The drillthrough RETURN function has 1 argument(s) where 0 is expected.", () -> processors("RowId", null, id("Product")));
        assertError("The drillthrough RETURN function has 3 argument(s) where 1 or 2 is expected.", () -> processors("Key", null, id("Geo"), number(0), number(1)));
        assertError("The drillthrough RETURN function argument [[Product].[Product]] is not a dimension.", () -> processors("UniqueName", null, id("Product", "Product")));
        assertError("The drillthrough RETURN function argument [[Nowhere]] is not a dimension.", () -> processors("Name", null, id("Nowhere")));
        assertError("The drillthrough Key part argument ['a'] is not a number.", () -> processors("Key", null, id("Geo"), new OlapConstantInstr(new OlapStringEntity<>("a"), "'a'")));
        // The error comes only when the member is processed, since pen has just parts 0 and 1.
        assertError("The key part 2 of [Product].[Product] is out of range: expected from 0 to 2 (excluded).",
                () -> processors("Key", null, id("Product"), number(2)).getFirst().processIndexColumn(select, pen));
        String property = "The drillthrough Property argument [%s] is not a dimension, hierarchy or level followed by a property name.";
        assertError(property.formatted("[Product]"), () -> processors("Property", null, id("Product")));
        assertError(property.formatted("[Nowhere].[Color]"), () -> processors("Property", null, id("Nowhere", "Color")));
        assertError(property.formatted("1"), () -> processors("Property", null, number(1)));

        // An unknown function name still creates a processor, which returns no values and cannot
        // name its column.
        OlapDrillthroughReturnProcessor unknown = processors("Size", null, id("Product")).getFirst();
        assertEquals(0, unknown.processIndexColumn(select, pen).length);
        assertThrows(CdProgrammingException.class, unknown::getColumnIdentifier);
    }

    private static OlapIdentifierInstr id(String... parts) {
        return new OlapIdentifierInstr(new OlapEntityIdentifier(List.of(parts)));
    }

    /**
     * The constant's MDX text is the decimal form of the value, as error messages show it.
     */
    private static OlapInstr number(int value) {
        return new OlapConstantInstr(new OlapNumericEntity(value), String.valueOf(value));
    }

    /**
     * setup must run on the select context before createProcessors; the expression carries each
     * argument's MDX text for messages, and the instructions themselves go to create.
     */
    private List<OlapDrillthroughReturnProcessor> processors(String name, String columnName, OlapInstr... arguments) {
        List<String> argumentsMdx = Arrays.stream(arguments).map(OlapInstr::getMdx).toList();
        MdxDrillthroughFunctionReturnExpression expression = new MdxDrillthroughFunctionReturnExpression(null, name, argumentsMdx, columnName);
        OlapDrillthroughFunctionReturn functionReturn = OlapDrillthroughFunctionReturn.create(expression, List.of(arguments));
        functionReturn.setup(select);
        return functionReturn.createProcessors(OlapNameContext.DEFAULT_VALUES);
    }

    /**
     * Only the first processor is checked: its identifiers, joined by commas, then "=" and its
     * values for pen.
     */
    private void assertMember(String expected, List<OlapDrillthroughReturnProcessor> processors) {
        OlapDrillthroughReturnProcessor processor = processors.getFirst();
        assertEquals(expected, String.join(",", processor.getColumnIdentifierEx()) + "=" + values(processor.processIndexColumn(select, pen)));
    }

    /**
     * Every processor is evaluated on the cell context at row 7, and the results are joined in
     * order.
     */
    private void assertRow(String expected, List<OlapDrillthroughReturnProcessor> processors) {
        List<String> columns = processors.stream()
                .map(processor -> String.join(",", processor.getColumnIdentifierEx()) + "=" + values(processor.processIndexColumn(cell, 7)))
                .toList();
        assertEquals(expected, String.join(",", columns));
    }

    /**
     * Strings and numbers render their values, numbers as doubles ("33.0"); any other entity
     * renders as an empty string.
     */
    private static String values(OlapScalarEntity... values) {
        return String.join(",", Arrays.stream(values).map(value -> switch (value) {
            case OlapStringEntity<?> string -> String.valueOf(string.value());
            case OlapNumericEntity number -> String.valueOf(number.value());
            default -> "";
        }).toList());
    }

    /**
     * Passes only if the job throws OlapEvaluationException with exactly this message.
     */
    private static void assertError(String expected, Runnable job) {
        assertEquals(expected, assertThrows(OlapEvaluationException.class, job::run).getMessage());
    }
}
