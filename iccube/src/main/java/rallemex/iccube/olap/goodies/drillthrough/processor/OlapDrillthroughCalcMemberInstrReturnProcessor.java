/*
 * Supplies the drillthrough column named CalcMemberInstr(), whose value is the drillthrough MDX
 * text of the calculated-member instruction that the GF context currently holds. The per-row
 * overload reads that instruction from the context and wraps its text in a string entity; when the
 * context holds none, it yields the shared empty entity. The per-member overload contributes
 * nothing and returns the inherited EMPTY array.
 */
package rallemex.iccube.olap.goodies.drillthrough.processor;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.entity.scalar.OlapStringEntity;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.execinstr.gf.nodes.GFNode;
import rallemex.iccube.olap.eval.select.context.OlapSelectStatementExecutionContext;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughAbstractCalcMemberReturnProcessor;

import org.jetbrains.annotations.Nullable;

public class OlapDrillthroughCalcMemberInstrReturnProcessor extends OlapDrillthroughAbstractCalcMemberReturnProcessor {
    public OlapDrillthroughCalcMemberInstrReturnProcessor(OlapNameContext nameContext, boolean specifiedInRequest, @Nullable String userDefinedName) {
        super(nameContext, specifiedInRequest, userDefinedName);
    }

    @Override
    public String[] getColumnIdentifier() {
        return new String[]{
                "CalcMemberInstr()"
        };
    }

    @Override
    public OlapScalarEntity processIndexColumn(GFContext context, int rowId) {
        // rowId is ignored: the value depends only on which instruction the context holds at the
        // moment of the call, so rows evaluated under the same instruction get the same text.
        GFNode instr = context.getCurrentCalcMemberInstrForDrillthrough();
        if (instr != null) {
            return new OlapStringEntity<>(instr.getMdxForDrillthrough());
        }
        return OlapEmptyEntity.INSTANCE;
    }

    @Override
    public OlapScalarEntity[] processIndexColumn(OlapSelectStatementExecutionContext context, @Nullable OlapMember member) {
        // This column has no member-based value, so it always answers with the inherited EMPTY
        // array whatever member is passed, including null.
        return EMPTY;
    }
}
