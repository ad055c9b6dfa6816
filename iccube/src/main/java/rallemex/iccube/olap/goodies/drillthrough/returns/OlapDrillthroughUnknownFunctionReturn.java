/*
 * Represents a RETURN function whose name matches none of the known ones, so that the drillthrough
 * can still be built and the failure is deferred to evaluation.
 */
package rallemex.iccube.olap.goodies.drillthrough.returns;

import rallemex.iccube.mdx.parser.ast.expression.drillthrough.MdxDrillthroughFunctionReturnExpression;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.eval.instr.OlapInstr;
import rallemex.iccube.olap.eval.select.context.OlapEvaluationContext;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;
import rallemex.iccube.olap.goodies.drillthrough.processor.OlapDrillthroughUnknownFunctionReturnProcessor;

import java.util.List;

/**
 * A RETURN function of an unknown name: its arguments are not checked, and its processor fails
 * when evaluated.
 */
public class OlapDrillthroughUnknownFunctionReturn extends OlapDrillthroughFunctionReturn {
  public OlapDrillthroughUnknownFunctionReturn(MdxDrillthroughFunctionReturnExpression returnExpression, List<OlapInstr> arguments) {
    super(returnExpression, arguments);
  }

  @Override
  public String getName() {
    // Reports the name as written in the query, since there is no fixed NAME to return.
    return myReturnExpression.getName();
  }

  /**
   * Left empty, so any arguments, whatever their count, pass setup.
   */
  @Override
  public void setup(OlapEvaluationContext context) {
  }

  @Override
  public List<OlapDrillthroughReturnProcessor> createProcessors(OlapNameContext nameContext) {
    // This processor gets only the name context, with no column name.
    return List.of(new OlapDrillthroughUnknownFunctionReturnProcessor(nameContext));
  }
}
