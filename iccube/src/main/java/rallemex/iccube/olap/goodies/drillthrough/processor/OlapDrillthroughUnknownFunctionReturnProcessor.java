/*
 * Acts as the processor for a RETURN function whose name matched no registered builder. Asking it
 * for column headers or per-row values throws a programming exception. The member-based call
 * returns EMPTY, so this processor never adds values to a drillthrough row.
 */
package rallemex.iccube.olap.goodies.drillthrough.processor;

import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.select.context.OlapSelectStatementExecutionContext;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;

import org.jetbrains.annotations.Nullable;

public class OlapDrillthroughUnknownFunctionReturnProcessor extends OlapDrillthroughReturnProcessor {
  public OlapDrillthroughUnknownFunctionReturnProcessor(OlapNameContext nameContext) {
    // Marked as specified in the request with no user-defined column name.
    super(nameContext, true, null);
  }

  @Override
  public String[] getColumnIdentifier() {
    throw new CdProgrammingException("internal error: usage of the unknown RETURN instruction!");
  }

  @Override
  public String[] getColumnIdentifierEx() {
    throw new CdProgrammingException("internal error: usage of the unknown RETURN instruction!");
  }

  @Override
  public OlapScalarEntity processIndexColumn(GFContext context, int rowId) {
    throw new CdProgrammingException("internal error: usage of the unknown RETURN instruction!");
  }

  @Override
  public OlapScalarEntity[] processIndexColumn(OlapSelectStatementExecutionContext context, @Nullable OlapMember member) {
    // Unlike the other entry points this one does not throw, so member-based processing can pass
    // over this processor.
    return EMPTY;
  }
}
