/*
 * RETURN function named CalcMemberInstr, taking no arguments of its own. It yields one column
 * computed by a calculated-member-instruction processor, with the item's AS name as the shown name
 * when one is given.
 */
package rallemex.iccube.olap.goodies.drillthrough.returns;

import rallemex.iccube.mdx.parser.ast.expression.drillthrough.MdxDrillthroughFunctionReturnExpression;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.eval.instr.OlapInstr;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;
import rallemex.iccube.olap.goodies.drillthrough.processor.OlapDrillthroughCalcMemberInstrReturnProcessor;

import java.util.List;

/**
 * CalcMemberInstr(): the MDX of the calculated member instruction being evaluated.
 */
public class OlapDrillthroughCalcMemberInstrReturn extends OlapDrillthroughNoArgumentFunctionReturn {
  /**
   * The function name this return item reports through getName.
   */
  public static final String NAME = "CalcMemberInstr";

  public OlapDrillthroughCalcMemberInstrReturn(MdxDrillthroughFunctionReturnExpression returnExpression, List<OlapInstr> arguments) {
    super(returnExpression, arguments);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public List<OlapDrillthroughReturnProcessor> createProcessors(OlapNameContext nameContext) {
    // One processor, built with specifiedInRequest set to true and the item's AS name, which may
    // be null.
    return List.of(
        new OlapDrillthroughCalcMemberInstrReturnProcessor(nameContext, true, getUserDefinedColumnName())
    );
  }
}
