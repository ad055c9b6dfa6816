/*
 * Declares the Key RETURN function, which takes a dimension and optionally a numeric key part. The
 * argument count is checked for one or two arguments. setup(context, dimension) evaluates the
 * optional part and stores it in keyPart, and createProcessors then reads keyPart to choose
 * between a processor spreading the whole key over columns and one returning a single part. Setup
 * must run before createProcessors, else keyPart stays null and the whole key is returned.
 */
package rallemex.iccube.olap.goodies.drillthrough.returns;

import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.iccube.exception.OlapErrorCode;
import rallemex.iccube.mdx.parser.ast.expression.drillthrough.MdxDrillthroughFunctionReturnExpression;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEntity;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.scalar.OlapNumericEntity;
import rallemex.iccube.olap.eval.exception.OlapEvaluationException;
import rallemex.iccube.olap.eval.instr.OlapInstr;
import rallemex.iccube.olap.eval.select.context.OlapEvaluationContext;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;
import rallemex.iccube.olap.goodies.drillthrough.processor.OlapDrillthroughMultiKeyReturnProcessor;
import rallemex.iccube.olap.goodies.drillthrough.processor.OlapDrillthroughSingleKeyReturnProcessor;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Key(<dimension>) gives every part of the key of the dimension's member in each row, one column
 * per part; Key(<dimension>, <part>) gives that part only.
 */
public class OlapDrillthroughKeyFunctionReturn extends OlapDrillthroughFunctionReturn {
  public static final String NAME = "Key";

  /**
   * Null when no part is given.
   */
  @Nullable
  private Integer keyPart;

  public OlapDrillthroughKeyFunctionReturn(MdxDrillthroughFunctionReturnExpression returnExpression, List<OlapInstr> arguments) {
    super(returnExpression, arguments);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  protected void assertArgumentCount(OlapEvaluationContext context) {
    // Zero arguments, or three or more, fail, reporting the count found and the accepted "1 or 2".
    if (arguments.size() != 1 && arguments.size() != 2) {
      throw new OlapEvaluationException(getLocationRange(), OlapErrorCode.DRILLTHROUGH_UNEXPECTED_FUNCTION_ARGUMENT_COUNT, arguments.size(), "1 or 2");
    }
  }

  @Override
  protected void setup(OlapEvaluationContext context, OlapDimension dimension) {
    if (arguments.size() == 2) {
      OlapInstr partInstr = arguments.get(1);
      OlapEntity part = partInstr.execute(context);
      // The part argument is evaluated in the current context; anything that is not a number
      // fails, with the argument's MDX text in the error.
      if (!(part instanceof OlapNumericEntity number)) {
        throw new OlapEvaluationException(getLocationRange(), OlapErrorCode.DRILLTHROUGH_KEY_PART_ARGUMENT_TYPE_MISMATCH, partInstr.getMdx());
      }
      // Cast to int: Key([Dim], 2) stores 2 here, and createProcessors then picks the single-key
      // processor for part 2.
      keyPart = (int) number.value();
    }
  }

  @Override
  public List<OlapDrillthroughReturnProcessor> createProcessors(OlapNameContext nameContext) {
    // The dimension must be filled before processors are made; its absence is raised as an
    // internal error, not as a query error.
    if (dimension == null) {
      throw new CdShouldNotBeHereProgrammingException("internal error: unexpected missing dimension!");
    }
    if (keyPart == null) {
      return List.of(new OlapDrillthroughMultiKeyReturnProcessor(nameContext, true, getUserDefinedColumnName(), true, dimension));
    }
    return List.of(new OlapDrillthroughSingleKeyReturnProcessor(nameContext, true, getUserDefinedColumnName(), true, dimension, keyPart));
  }
}
