package rallemex.iccube.olap.eval.select.context;

import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.entity.properties.member.OlapMemberPropertyEvalContext;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;

/**
 * The context of a SELECT (or DRILLTHROUGH) statement being executed.
 */
public class OlapSelectStatementExecutionContext extends OlapEvaluationContext {
    private final OlapMemberPropertyEvalContext memberPropertyEvalContext;

    public OlapSelectStatementExecutionContext(OlapCube cube) {
        // Built once per statement context with a filter that shows every member. The getter hands
        // back this same instance for all evaluations.
        super(cube);
        // the permissions stand-in: every role sees every member
        memberPropertyEvalContext = new OlapMemberPropertyEvalContext(OlapMemberFilter.ALL);
    }

    public OlapMemberPropertyEvalContext getMemberPropertyEvalContext() {
        return memberPropertyEvalContext;
    }
}
