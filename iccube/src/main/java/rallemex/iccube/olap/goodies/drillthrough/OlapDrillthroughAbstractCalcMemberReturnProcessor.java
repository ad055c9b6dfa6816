package rallemex.iccube.olap.goodies.drillthrough;

import rallemex.iccube.olap.component.naming.OlapNameContext;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the columns describing the calculated member whose evaluation is being drilled through.
 */
public abstract class OlapDrillthroughAbstractCalcMemberReturnProcessor extends OlapDrillthroughReturnProcessor {
    /**
     * Adds no state. The shown subclasses read the current calculated member from the row's
     * GFContext and give no member-based values.
     */
    protected OlapDrillthroughAbstractCalcMemberReturnProcessor(OlapNameContext nameContext, boolean specifiedInRequest, @Nullable String userDefinedName) {
        super(nameContext, specifiedInRequest, userDefinedName);
    }
}
