/*
 * Declares the Name RETURN function, which yields one column with the name of the given
 * dimension's member in each row. Unlike the no-argument functions, it extends the base that
 * carries a dimension, and createProcessors needs that dimension to build its processor.
 */
package rallemex.iccube.olap.goodies.drillthrough.returns;

import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.iccube.mdx.parser.ast.expression.drillthrough.MdxDrillthroughFunctionReturnExpression;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.eval.instr.OlapInstr;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;
import rallemex.iccube.olap.goodies.drillthrough.processor.OlapDrillthroughNameReturnProcessor;

import java.util.List;

/**
 * Name(<dimension>): the name of the dimension's member in each row.
 */
public class OlapDrillthroughNameFunctionReturn extends OlapDrillthroughFunctionReturn {
  public static final String NAME = "Name";

  public OlapDrillthroughNameFunctionReturn(MdxDrillthroughFunctionReturnExpression returnExpression, List<OlapInstr> arguments) {
    super(returnExpression, arguments);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public List<OlapDrillthroughReturnProcessor> createProcessors(OlapNameContext nameContext) {
    // A null dimension at this point is treated as an internal error rather than a query error, so
    // the dimension must be resolved before processors are made.
    if (dimension == null) {
      throw new CdShouldNotBeHereProgrammingException("internal error: unexpected missing dimension!");
    }
    return List.of(new OlapDrillthroughNameReturnProcessor(nameContext, true, getUserDefinedColumnName(), true, dimension));
  }
}
