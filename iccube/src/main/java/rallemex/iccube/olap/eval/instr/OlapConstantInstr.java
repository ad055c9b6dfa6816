/*
 * Wraps a value fixed when the expression is compiled. execute ignores the context and returns the
 * same scalar entity on every call, and getMdx returns the text given to the constructor.
 */
package rallemex.iccube.olap.eval.instr;

import rallemex.iccube.olap.entity.OlapEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.eval.select.context.OlapEvaluationContext;

/**
 * A literal value, e.g. the part number of Key([Product], 1).
 */
public class OlapConstantInstr implements OlapInstr {
    private final OlapScalarEntity value;
    private final String mdx;

    /**
     * The MDX text is stored as given, not rebuilt from the value.
     */
    public OlapConstantInstr(OlapScalarEntity value, String mdx) {
        this.value = value;
        this.mdx = mdx;
    }

    @Override
    public OlapEntity execute(OlapEvaluationContext context) {
        return value;
    }

    @Override
    public String getMdx() {
        return mdx;
    }
}
