package rallemex.iccube.olap.eval.select.context;

import rallemex.iccube.olap.cube.OlapCube;

/**
 * What evaluating an instruction needs: the cube the statement runs on.
 */
public class OlapEvaluationContext {
    /**
     * Fixed at construction, so every instruction run with this context sees this cube.
     */
    private final OlapCube cube;

    public OlapEvaluationContext(OlapCube cube) {
        this.cube = cube;
    }

    public OlapCube getCube() {
        return cube;
    }
}
