/*
 * Supplies the drillthrough column named Cell(), reporting the tuple of the cell being drilled
 * through. isForCell returns true so that callers can tell this column is cell-based. Per row, the
 * cell tuple is taken from the GF context and handed to the inherited asString helper. The
 * member-based overload always returns the inherited EMPTY array.
 */
package rallemex.iccube.olap.goodies.drillthrough.processor;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.entity.tuple.OlapTuple;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.select.context.OlapSelectStatementExecutionContext;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;

import org.jetbrains.annotations.Nullable;

public class OlapDrillthroughCellReturnProcessor extends OlapDrillthroughReturnProcessor {
    public OlapDrillthroughCellReturnProcessor(OlapNameContext nameContext, boolean specifiedInRequest, @Nullable String userDefinedName) {
        super(nameContext, specifiedInRequest, userDefinedName);
    }

    @Override
    public boolean isForCell() {
        return true;
    }

    @Override
    public String[] getColumnIdentifier() {
        return new String[]{
                "Cell()"
        };
    }

    @Override
    public OlapScalarEntity processIndexColumn(GFContext context, int rowId) {
        // rowId is not used: every row of one drillthrough gets the value for whatever cell tuple
        // the context currently holds.
        OlapTuple tuple = context.getCellTupleForDrillthrough();
        return asString(context, tuple);
    }

    @Override
    public OlapScalarEntity[] processIndexColumn(OlapSelectStatementExecutionContext context, @Nullable OlapMember member) {
        return EMPTY;
    }
}
