/*
 * Supplies the drillthrough column named CalcMemberName(), whose per-row value is the name of the
 * calculated member that the GF context currently holds for drillthrough. The name is resolved
 * through the name context given at construction and wrapped in a string entity. When no
 * calculated member is current, the row yields the shared empty entity. The member-based overload
 * always returns the inherited EMPTY array.
 */
package rallemex.iccube.olap.goodies.drillthrough.processor;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.member.OlapCalculatedMember;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.entity.scalar.OlapStringEntity;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.select.context.OlapSelectStatementExecutionContext;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughAbstractCalcMemberReturnProcessor;

import org.jetbrains.annotations.Nullable;

public class OlapDrillthroughCalcMemberNameReturnProcessor extends OlapDrillthroughAbstractCalcMemberReturnProcessor {
    public OlapDrillthroughCalcMemberNameReturnProcessor(OlapNameContext nameContext, boolean specifiedInRequest, @Nullable String userDefinedName) {
        super(nameContext, specifiedInRequest, userDefinedName);
    }

    @Override
    public String[] getColumnIdentifier() {
        return new String[]{
                "CalcMemberName()"
        };
    }

    @Override
    public OlapScalarEntity processIndexColumn(GFContext context, int rowId) {
        // The member comes from the evaluation context, not from rowId, so the value follows
        // whichever calculated member is current when the row is produced.
        OlapCalculatedMember calcMember = context.getCurrentCalcMemberForDrillthrough();
        if (calcMember != null) {
            // The naming uses the inherited nameContext supplied to the constructor, not the GF
            // context's own name context.
            return new OlapStringEntity<>(calcMember.getName(nameContext));
        }
        return OlapEmptyEntity.INSTANCE;
    }

    @Override
    public OlapScalarEntity[] processIndexColumn(OlapSelectStatementExecutionContext context, @Nullable OlapMember member) {
        return EMPTY;
    }
}
