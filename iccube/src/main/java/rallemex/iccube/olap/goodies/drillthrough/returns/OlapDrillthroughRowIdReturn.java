/*
 * Declares the RowId RETURN function, which takes no argument and yields one column with the id of
 * each fact row. Setup is the no-argument base's check for an empty argument list;
 * createProcessors returns the single processor for that column.
 */
package rallemex.iccube.olap.goodies.drillthrough.returns;

import rallemex.iccube.mdx.parser.ast.expression.drillthrough.MdxDrillthroughFunctionReturnExpression;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.eval.instr.OlapInstr;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;
import rallemex.iccube.olap.goodies.drillthrough.processor.OlapDrillthroughRowIdReturnProcessor;

import java.util.List;

/**
 * RowId(): the fact row's id.
 */
public class OlapDrillthroughRowIdReturn extends OlapDrillthroughNoArgumentFunctionReturn {
  public static final String NAME = "RowId";

  public OlapDrillthroughRowIdReturn(MdxDrillthroughFunctionReturnExpression returnExpression, List<OlapInstr> arguments) {
    super(returnExpression, arguments);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public List<OlapDrillthroughReturnProcessor> createProcessors(OlapNameContext nameContext) {
    // One processor, so one column, built from the given name context and
    // getUserDefinedColumnName().
    return List.of(
        new OlapDrillthroughRowIdReturnProcessor(nameContext, true, getUserDefinedColumnName())
    );
  }
}
