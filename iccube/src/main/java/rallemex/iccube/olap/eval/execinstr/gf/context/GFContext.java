/*
 * Carries what drillthrough needs about the current evaluation: the name context, the cell tuple,
 * and, for a calculated member, the member, its facts tuple and its graph node. Each field is set
 * once in the constructor and returned as is. Nothing checks that the three calculated-member
 * fields are all null or all set, so each getter's result must be tested for null on its own.
 */
package rallemex.iccube.olap.eval.execinstr.gf.context;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.member.OlapCalculatedMember;
import rallemex.iccube.olap.entity.tuple.OlapTuple;
import rallemex.iccube.olap.eval.execinstr.gf.nodes.GFNode;
import rallemex.iccube.olap.eval.execinstr.gf.tuple.GFFactsEvalTuple;

import org.jetbrains.annotations.Nullable;

/**
 * The evaluation graph's context while drilling through a cell: the cell and, when the cell is
 * computed by a calculated member, that member with the tuple and instruction being evaluated.
 */
public class GFContext {
    private final OlapNameContext nameContext;
    @Nullable
    private final OlapTuple cellTuple;
    @Nullable
    private final OlapCalculatedMember calcMember;
    @Nullable
    private final GFFactsEvalTuple calcMemberTuple;
    @Nullable
    private final GFNode calcMemberInstr;

    /**
     * The arguments are stored without checks or copies. Any of the last four may be null.
     */
    public GFContext(OlapNameContext nameContext, @Nullable OlapTuple cellTuple, @Nullable OlapCalculatedMember calcMember, @Nullable GFFactsEvalTuple calcMemberTuple, @Nullable GFNode calcMemberInstr) {
        this.nameContext = nameContext;
        this.cellTuple = cellTuple;
        this.calcMember = calcMember;
        this.calcMemberTuple = calcMemberTuple;
        this.calcMemberInstr = calcMemberInstr;
    }

    public OlapNameContext getNameContext() {
        return nameContext;
    }

    @Nullable
    public OlapTuple getCellTupleForDrillthrough() {
        return cellTuple;
    }

    /**
     * Null when the cell is not computed by a calculated member. The tuple and node getters are
     * then meant to be null as well, but nothing enforces this.
     */
    @Nullable
    public OlapCalculatedMember getCurrentCalcMemberForDrillthrough() {
        return calcMember;
    }

    @Nullable
    public GFFactsEvalTuple getCurrentCalcMemberTupleForDrillthrough() {
        return calcMemberTuple;
    }

    @Nullable
    public GFNode getCurrentCalcMemberInstrForDrillthrough() {
        return calcMemberInstr;
    }
}
