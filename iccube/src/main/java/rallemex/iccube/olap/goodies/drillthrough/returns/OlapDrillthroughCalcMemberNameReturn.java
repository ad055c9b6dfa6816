/*
 * Declares the CalcMemberName RETURN function of a drillthrough, which takes no argument and
 * yields a single column. The no-argument base rejects any argument at setup; createProcessors
 * then turns the function into the processor that fills its column for each row.
 */
package rallemex.iccube.olap.goodies.drillthrough.returns;

import rallemex.iccube.mdx.parser.ast.expression.drillthrough.MdxDrillthroughFunctionReturnExpression;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.eval.instr.OlapInstr;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;
import rallemex.iccube.olap.goodies.drillthrough.processor.OlapDrillthroughCalcMemberNameReturnProcessor;

import java.util.List;

/**
 * CalcMemberName(): the name of the calculated member being evaluated.
 */
public class OlapDrillthroughCalcMemberNameReturn extends OlapDrillthroughNoArgumentFunctionReturn {
  public static final String NAME = "CalcMemberName";

  public OlapDrillthroughCalcMemberNameReturn(MdxDrillthroughFunctionReturnExpression returnExpression, List<OlapInstr> arguments) {
    super(returnExpression, arguments);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public List<OlapDrillthroughReturnProcessor> createProcessors(OlapNameContext nameContext) {
    // One processor only, so this function adds one column; it gets the caller's name context and
    // getUserDefinedColumnName().
    return List.of(
        new OlapDrillthroughCalcMemberNameReturnProcessor(nameContext, true, getUserDefinedColumnName())
    );
  }
}
