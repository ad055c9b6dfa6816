/*
 * Declares the CalcMemberTuple RETURN function, which takes no argument and yields one column with
 * the tuple the calculated member is evaluated for. Argument checking is inherited from the
 * no-argument base; createProcessors supplies the single processor that fills the column.
 */
package rallemex.iccube.olap.goodies.drillthrough.returns;

import rallemex.iccube.mdx.parser.ast.expression.drillthrough.MdxDrillthroughFunctionReturnExpression;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.eval.instr.OlapInstr;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;
import rallemex.iccube.olap.goodies.drillthrough.processor.OlapDrillthroughCalcMemberTupleReturnProcessor;

import java.util.List;

/**
 * CalcMemberTuple(): the tuple the calculated member is evaluated for.
 */
public class OlapDrillthroughCalcMemberTupleReturn extends OlapDrillthroughNoArgumentFunctionReturn {
  public static final String NAME = "CalcMemberTuple";

  public OlapDrillthroughCalcMemberTupleReturn(MdxDrillthroughFunctionReturnExpression returnExpression, List<OlapInstr> arguments) {
    super(returnExpression, arguments);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public List<OlapDrillthroughReturnProcessor> createProcessors(OlapNameContext nameContext) {
    // A one-element list, so the function adds exactly one column, built from the given name
    // context and getUserDefinedColumnName().
    return List.of(
        new OlapDrillthroughCalcMemberTupleReturnProcessor(nameContext, true, getUserDefinedColumnName())
    );
  }
}
