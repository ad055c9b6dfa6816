/*
 * Declares the Cell RETURN function, which takes no argument and yields one column holding the
 * tuple of the cell drilled through. Setup is the no-argument base's check; createProcessors hands
 * back its only processor.
 */
package rallemex.iccube.olap.goodies.drillthrough.returns;

import rallemex.iccube.mdx.parser.ast.expression.drillthrough.MdxDrillthroughFunctionReturnExpression;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.eval.instr.OlapInstr;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;
import rallemex.iccube.olap.goodies.drillthrough.processor.OlapDrillthroughCellReturnProcessor;

import java.util.List;

/**
 * Cell(): the tuple of the cell drilled through.
 */
public class OlapDrillthroughCellReturn extends OlapDrillthroughNoArgumentFunctionReturn {
  /**
   * The name getName() reports.
   */
  public static final String NAME = "Cell";

  public OlapDrillthroughCellReturn(MdxDrillthroughFunctionReturnExpression returnExpression, List<OlapInstr> arguments) {
    super(returnExpression, arguments);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public List<OlapDrillthroughReturnProcessor> createProcessors(OlapNameContext nameContext) {
    // One processor, one column; it receives the caller's name context and
    // getUserDefinedColumnName().
    return List.of(
        new OlapDrillthroughCellReturnProcessor(nameContext, true, getUserDefinedColumnName())
    );
  }
}
