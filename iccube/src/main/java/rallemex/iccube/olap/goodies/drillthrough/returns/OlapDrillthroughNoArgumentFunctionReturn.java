/*
 * Base for the RETURN functions that take no argument. It replaces the inherited setup with a bare
 * argument-count check, so no dimension is resolved and subclasses only have to name themselves
 * and build their processors.
 */
package rallemex.iccube.olap.goodies.drillthrough.returns;

import rallemex.iccube.exception.OlapErrorCode;
import rallemex.iccube.mdx.parser.ast.expression.drillthrough.MdxDrillthroughFunctionReturnExpression;
import rallemex.iccube.olap.eval.exception.OlapEvaluationException;
import rallemex.iccube.olap.eval.instr.OlapInstr;
import rallemex.iccube.olap.eval.select.context.OlapEvaluationContext;

import java.util.List;

/**
 * Base of the RETURN functions without argument (no dimension to resolve), e.g. RowId().
 */
public abstract class OlapDrillthroughNoArgumentFunctionReturn extends OlapDrillthroughFunctionReturn {
  protected OlapDrillthroughNoArgumentFunctionReturn(MdxDrillthroughFunctionReturnExpression returnExpression, List<OlapInstr> arguments) {
    super(returnExpression, arguments);
  }

  @Override
  public void setup(OlapEvaluationContext context) {
    assertArgumentCount(context);
  }

  @Override
  protected void assertArgumentCount(OlapEvaluationContext context) {
    // Any argument fails, reporting the number found and 0 as the expected count; for example,
    // RowId(x) fails with count 1.
    if (!arguments.isEmpty()) {
      throw new OlapEvaluationException(getLocationRange(), OlapErrorCode.DRILLTHROUGH_UNEXPECTED_FUNCTION_ARGUMENT_COUNT, arguments.size(), 0);
    }
  }
}
