/*
 * Ties a parsed RETURN item to the processors that compute its columns; the expression supplies
 * the item's source location and its optional AS name.
 */
package rallemex.iccube.olap.goodies.drillthrough;

import rallemex.iccube.exception.OlapErrorLocation;
import rallemex.iccube.mdx.parser.ast.expression.drillthrough.MdxDrillthroughFunctionReturnExpression;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.eval.select.context.OlapEvaluationContext;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * One item of a DRILLTHROUGH RETURN clause: set up against the statement's cube, it gives the
 * processors computing its columns.
 */
public abstract class OlapDrillthroughReturn {
    /**
     * Source of the location and of the user-given column name.
     */
    private final MdxDrillthroughFunctionReturnExpression returnExpression;

    protected OlapDrillthroughReturn(MdxDrillthroughFunctionReturnExpression returnExpression) {
        this.returnExpression = returnExpression;
    }

    public abstract void setup(OlapEvaluationContext context);

    public abstract List<OlapDrillthroughReturnProcessor> createProcessors(OlapNameContext nameContext);

    @Nullable
    public OlapErrorLocation getLocationRange() {
        // May be null when the expression carries no location.
        return returnExpression.getLocation();
    }

    @Nullable
    public String getUserDefinedColumnName() {
        // Null when the item has no AS name; subclasses pass it to their processors as
        // userDefinedName.
        return returnExpression.getColumnName();
    }
}
