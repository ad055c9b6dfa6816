/*
 * Supplies a drillthrough column holding one named property of the members of a dimension. For
 * each non-null member, the property value is read under the schema-permissions filter taken from
 * the select context's member property evaluation context, and it is returned as a one-element
 * array. The per-row overload never yields a value. The attached dimension decides
 * isForIndexingDimension, and it is combined with the property name to form the column identifier.
 */
package rallemex.iccube.olap.goodies.drillthrough.processor;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.properties.member.OlapMemberPropertyEvalContext;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;
import rallemex.iccube.olap.eval.select.context.OlapSelectStatementExecutionContext;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class OlapDrillthroughPropertyReturnProcessor extends OlapDrillthroughReturnProcessor {
    private final OlapDimension dimension;
    /**
     * This is the property's name as passed in; it is used unchanged both for the lookup and
     * inside the column identifier.
     */
    private final String propertyName;

    public OlapDrillthroughPropertyReturnProcessor(OlapNameContext nameContext, boolean specifiedInRequest, @Nullable String userDefinedName, OlapDimension dimension, String propertyName) {
        super(nameContext, specifiedInRequest, userDefinedName);
        this.dimension = dimension;
        this.propertyName = propertyName;
    }

    @Override
    public boolean isForMember() {
        return true;
    }

    @Override
    public boolean isForIndexingDimension(Set<OlapDimension> indexingDimensions) {
        return indexingDimensions.contains(dimension);
    }

    @Override
    public OlapDimension getAttachedDimension() {
        return dimension;
    }

    @Override
    public String[] getColumnIdentifier() {
        // For a dimension [D] and a property named City, the identifier is "Property([D].[City]
        // )", with the literal space before the closing parenthesis.
        return new String[]{
                "Property(" + dimension.getUniqueName(nameContext) + ".[" + propertyName + "] )"
        };
    }

    @Override
    public OlapScalarEntity processIndexColumn(GFContext context, int rowId) {
        return OlapEmptyEntity.INSTANCE;
    }

    @Override
    public OlapScalarEntity[] processIndexColumn(OlapSelectStatementExecutionContext context, @Nullable OlapMember member) {
        if (member != null) {
            OlapMemberPropertyEvalContext propEvalContext = context.getMemberPropertyEvalContext();
            // only the schema permissions filter is applied when reading the property
            OlapMemberFilter memberFilter = propEvalContext.getSchemaPermissionsFilter();
            OlapScalarEntity pValue = member.getPropertyValue(memberFilter, propertyName);
            // A null member and a property with no value both end in the same EMPTY array, so the
            // caller cannot tell the two cases apart.
            if (pValue != null) {
                return new OlapScalarEntity[]{pValue};
            }
        }
        return EMPTY;
    }
}
