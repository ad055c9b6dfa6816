package rallemex.iccube.olap.eval.execinstr.gf.nodes;

import rallemex.iccube.olap.eval.instr.OlapInstr;

/**
 * A node of the evaluation graph, computing one instruction.
 */
public class GFNode {
    private final OlapInstr instr;

    public GFNode(OlapInstr instr) {
        this.instr = instr;
    }

    public String getMdxForDrillthrough() {
        // The MDX text of the wrapped instruction, as its getMdx gives it.
        return instr.getMdx();
    }
}
