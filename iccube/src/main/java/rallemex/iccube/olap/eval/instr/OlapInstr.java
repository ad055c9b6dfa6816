package rallemex.iccube.olap.eval.instr;

import rallemex.iccube.olap.entity.OlapEntity;
import rallemex.iccube.olap.eval.select.context.OlapEvaluationContext;

/**
 * A compiled MDX expression.
 */
public interface OlapInstr {
    /**
     * The context supplies the cube that identifiers resolve their names against.
     */
    OlapEntity execute(OlapEvaluationContext context);

    /**
     * The MDX text of the expression, for messages.
     */
    String getMdx();
}
