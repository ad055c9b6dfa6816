/*
 * Supplies the RowId() drillthrough column, whose per-row value is the numeric row id passed in by
 * the caller. isRowId returns true to mark this column as the row-id column, and isForCell
 * explicitly returns false. The member-based overload contributes nothing and always returns the
 * inherited EMPTY array.
 */
package rallemex.iccube.olap.goodies.drillthrough.processor;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.scalar.OlapNumericEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.select.context.OlapSelectStatementExecutionContext;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;

import org.jetbrains.annotations.Nullable;

public class OlapDrillthroughRowIdReturnProcessor extends OlapDrillthroughReturnProcessor {
    public OlapDrillthroughRowIdReturnProcessor(OlapNameContext nameContext, boolean specifiedInRequest, @Nullable String userDefinedName) {
        super(nameContext, specifiedInRequest, userDefinedName);
    }

    @Override
    public boolean isRowId() {
        return true;
    }

    @Override
    public boolean isForCell() {
        return false;
    }

    @Override
    public String[] getColumnIdentifier() {
        return new String[]{
                "RowId()"
        };
    }

    @Override
    public OlapScalarEntity processIndexColumn(GFContext context, int rowId) {
        // The value is only the caller's rowId wrapped as a number; the GF context is not
        // consulted, so ids are only as unique as the rowIds the caller supplies.
        return new OlapNumericEntity(rowId);
    }

    @Override
    public OlapScalarEntity[] processIndexColumn(OlapSelectStatementExecutionContext context, @Nullable OlapMember member) {
        return EMPTY;
    }
}
