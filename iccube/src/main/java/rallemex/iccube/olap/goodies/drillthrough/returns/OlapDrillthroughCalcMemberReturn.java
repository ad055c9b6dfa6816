/*
 * Declares the CalcMember RETURN function, which takes no argument and expands into four columns
 * at once. Setup comes from the no-argument base, which fails on any argument. createProcessors
 * builds one processor per column: the same processors the CalcMemberName, CalcMemberUniqueName
 * and CalcMemberTuple functions build alone, plus one for the instruction.
 */
package rallemex.iccube.olap.goodies.drillthrough.returns;

import rallemex.iccube.mdx.parser.ast.expression.drillthrough.MdxDrillthroughFunctionReturnExpression;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.eval.instr.OlapInstr;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;
import rallemex.iccube.olap.goodies.drillthrough.processor.OlapDrillthroughCalcMemberInstrReturnProcessor;
import rallemex.iccube.olap.goodies.drillthrough.processor.OlapDrillthroughCalcMemberNameReturnProcessor;
import rallemex.iccube.olap.goodies.drillthrough.processor.OlapDrillthroughCalcMemberTupleReturnProcessor;
import rallemex.iccube.olap.goodies.drillthrough.processor.OlapDrillthroughCalcMemberUniqueNameReturnProcessor;

import java.util.List;

/**
 * CalcMember(): the four columns of the calculated member being evaluated (name, unique name, tuple and
 * instruction).
 */
public class OlapDrillthroughCalcMemberReturn extends OlapDrillthroughNoArgumentFunctionReturn {
  /**
   * The function name getName() reports for this return.
   */
  public static final String NAME = "CalcMember";

  public OlapDrillthroughCalcMemberReturn(MdxDrillthroughFunctionReturnExpression returnExpression, List<OlapInstr> arguments) {
    super(returnExpression, arguments);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public List<OlapDrillthroughReturnProcessor> createProcessors(OlapNameContext nameContext) {
    // The list order is the column order: name, unique name, tuple, then instruction. Every
    // processor gets the same name context and the same getUserDefinedColumnName() value.
    return List.of(
        new OlapDrillthroughCalcMemberNameReturnProcessor(nameContext, true, getUserDefinedColumnName()),
        new OlapDrillthroughCalcMemberUniqueNameReturnProcessor(nameContext, true, getUserDefinedColumnName()),
        new OlapDrillthroughCalcMemberTupleReturnProcessor(nameContext, true, getUserDefinedColumnName()),
        new OlapDrillthroughCalcMemberInstrReturnProcessor(nameContext, true, getUserDefinedColumnName())
    );
  }
}
