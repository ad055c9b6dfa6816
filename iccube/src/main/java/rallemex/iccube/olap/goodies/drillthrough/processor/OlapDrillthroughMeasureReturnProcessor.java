/*
 * Represents a measure column in a drillthrough, holding the measure it was built for. The column
 * identifier is that measure's unique name, resolved through the constructor's name context.
 * Neither processIndexColumn overload produces a value: the row form returns the shared empty
 * entity and the member form returns the inherited EMPTY array. The measure is exposed both
 * through the overridden getAttachedMeasure and through the plain getMeasure getter.
 */
package rallemex.iccube.olap.goodies.drillthrough.processor;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.select.context.OlapSelectStatementExecutionContext;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;

import org.jetbrains.annotations.Nullable;

public class OlapDrillthroughMeasureReturnProcessor extends OlapDrillthroughReturnProcessor {
    /**
     * This field is set once in the constructor and used both for the column identifier and for
     * the two getters.
     */
    private final OlapMeasureMember measure;

    public OlapDrillthroughMeasureReturnProcessor(OlapNameContext nameContext, boolean specifiedInRequest, @Nullable String userDefinedName, OlapMeasureMember measure) {
        super(nameContext, specifiedInRequest, userDefinedName);
        this.measure = measure;
    }

    @Override
    @Nullable
    public OlapMeasureMember getAttachedMeasure() {
        // The override is marked @Nullable, but this class always returns the measure passed to
        // its constructor.
        return measure;
    }

    public OlapMeasureMember getMeasure() {
        return measure;
    }

    @Override
    public String[] getColumnIdentifier() {
        return new String[]{
                measure.getUniqueName(nameContext)
        };
    }

    @Override
    public OlapScalarEntity processIndexColumn(GFContext context, int rowId) {
        return OlapEmptyEntity.INSTANCE;
    }

    @Override
    public OlapScalarEntity[] processIndexColumn(OlapSelectStatementExecutionContext context, @Nullable OlapMember member) {
        return EMPTY;
    }
}
