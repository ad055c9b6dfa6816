/*
 * Supplies the drillthrough column named CalcMemberTuple(), whose per-row value is the
 * drillthrough string form of the facts-evaluation tuple that the GF context currently holds for a
 * calculated member. A missing tuple yields the shared empty entity; otherwise the tuple's text
 * becomes a string entity. The member-based overload contributes nothing and always returns the
 * inherited EMPTY array.
 */
package rallemex.iccube.olap.goodies.drillthrough.processor;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.entity.scalar.OlapStringEntity;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.execinstr.gf.tuple.GFFactsEvalTuple;
import rallemex.iccube.olap.eval.select.context.OlapSelectStatementExecutionContext;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughAbstractCalcMemberReturnProcessor;

import org.jetbrains.annotations.Nullable;

public class OlapDrillthroughCalcMemberTupleReturnProcessor extends OlapDrillthroughAbstractCalcMemberReturnProcessor {
    public OlapDrillthroughCalcMemberTupleReturnProcessor(OlapNameContext nameContext, boolean specifiedInRequest, @Nullable String userDefinedName) {
        super(nameContext, specifiedInRequest, userDefinedName);
    }

    @Override
    public String[] getColumnIdentifier() {
        return new String[]{
                "CalcMemberTuple()"
        };
    }

    @Override
    public OlapScalarEntity processIndexColumn(GFContext context, int rowId) {
        // The null check must come before the string conversion, because the context may hold no
        // current tuple.
        GFFactsEvalTuple tuple = context.getCurrentCalcMemberTupleForDrillthrough();
        if (tuple == null) {
            return OlapEmptyEntity.INSTANCE;
        }
        // Unlike the sibling calculated-member processors, the naming here comes from the GF
        // context's name context rather than the nameContext field set at construction.
        return new OlapStringEntity<>(tuple.asStringForDrillthrough(context.getNameContext()));
    }

    @Override
    public OlapScalarEntity[] processIndexColumn(OlapSelectStatementExecutionContext context, @Nullable OlapMember member) {
        return EMPTY;
    }
}
