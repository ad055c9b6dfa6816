/*
 * Declares the PartitionId RETURN function, which takes no argument and yields one column with the
 * partition of each fact row. The no-argument base rejects arguments at setup; createProcessors
 * returns the one processor that fills that column.
 */
package rallemex.iccube.olap.goodies.drillthrough.returns;

import rallemex.iccube.mdx.parser.ast.expression.drillthrough.MdxDrillthroughFunctionReturnExpression;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.eval.instr.OlapInstr;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;
import rallemex.iccube.olap.goodies.drillthrough.processor.OlapDrillthroughPartitionIdReturnProcessor;

import java.util.List;

/**
 * PartitionId(): the partition holding the fact row.
 */
public class OlapDrillthroughPartitionIdReturn extends OlapDrillthroughNoArgumentFunctionReturn {
  public static final String NAME = "PartitionId";

  public OlapDrillthroughPartitionIdReturn(MdxDrillthroughFunctionReturnExpression returnExpression, List<OlapInstr> arguments) {
    super(returnExpression, arguments);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public List<OlapDrillthroughReturnProcessor> createProcessors(OlapNameContext nameContext) {
    // A one-element list: the function contributes exactly one column, built with the given name
    // context and getUserDefinedColumnName().
    return List.of(
        new OlapDrillthroughPartitionIdReturnProcessor(nameContext, true, getUserDefinedColumnName())
    );
  }
}
