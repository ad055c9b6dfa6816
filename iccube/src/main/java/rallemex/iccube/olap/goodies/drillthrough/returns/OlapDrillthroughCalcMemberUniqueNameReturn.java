/*
 * Declares the CalcMemberUniqueName RETURN function, which takes no argument and yields one column
 * with the unique name of the calculated member being evaluated. The no-argument base rejects
 * arguments at setup; createProcessors returns the processor that fills the column.
 */
package rallemex.iccube.olap.goodies.drillthrough.returns;

import rallemex.iccube.mdx.parser.ast.expression.drillthrough.MdxDrillthroughFunctionReturnExpression;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.eval.instr.OlapInstr;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;
import rallemex.iccube.olap.goodies.drillthrough.processor.OlapDrillthroughCalcMemberUniqueNameReturnProcessor;

import java.util.List;

/**
 * CalcMemberUniqueName(): the unique name of the calculated member being evaluated.
 */
public class OlapDrillthroughCalcMemberUniqueNameReturn extends OlapDrillthroughNoArgumentFunctionReturn {
  public static final String NAME = "CalcMemberUniqueName";

  public OlapDrillthroughCalcMemberUniqueNameReturn(MdxDrillthroughFunctionReturnExpression returnExpression, List<OlapInstr> arguments) {
    super(returnExpression, arguments);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public List<OlapDrillthroughReturnProcessor> createProcessors(OlapNameContext nameContext) {
    // The same processor CalcMember puts second among its four columns; here it is alone, built
    // with the given name context and getUserDefinedColumnName().
    return List.of(
        new OlapDrillthroughCalcMemberUniqueNameReturnProcessor(nameContext, true, getUserDefinedColumnName())
    );
  }
}
