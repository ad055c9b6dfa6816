/*
 * Supplies a member-name column for one dimension in a drillthrough. The member overload returns a
 * single string entity holding the name of the member it is given, resolved through the
 * constructor's name context, and returns the inherited EMPTY array for a null member. The per-row
 * overload never yields a value. isForIndexingDimension reports whether the processor's dimension
 * is in the given indexing set, and the forNameFunction flag chooses the column identifier style.
 */
package rallemex.iccube.olap.goodies.drillthrough.processor;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.entity.scalar.OlapStringEntity;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.select.context.OlapSelectStatementExecutionContext;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class OlapDrillthroughNameReturnProcessor extends OlapDrillthroughReturnProcessor {
    private final boolean forNameFunction;
    private final OlapDimension dimension;

    public OlapDrillthroughNameReturnProcessor(OlapNameContext nameContext, boolean specifiedInRequest, @Nullable String userDefinedName, boolean forNameFunction, OlapDimension dimension) {
        super(nameContext, specifiedInRequest, userDefinedName);
        this.forNameFunction = forNameFunction;
        this.dimension = dimension;
    }

    @Override
    public boolean isForMember() {
        return true;
    }

    @Override
    public boolean isForIndexingDimension(Set<OlapDimension> indexingDimensions) {
        // The answer depends only on membership of the attached dimension in the set, so a
        // processor whose dimension is not indexed reports false here.
        return indexingDimensions.contains(dimension);
    }

    @Override
    public OlapDimension getAttachedDimension() {
        return dimension;
    }

    @Override
    public String[] getColumnIdentifier() {
        // For a dimension [D], this gives "Name([D])" when forNameFunction is true and "[D].Name"
        // otherwise.
        if (forNameFunction) {
            return new String[]{
                    "Name(" + dimension.getUniqueName(nameContext) + ")"
            };
        }
        return new String[]{
                dimension.getUniqueName(nameContext) + ".Name"
        };
    }

    @Override
    public OlapScalarEntity processIndexColumn(GFContext context, int rowId) {
        return OlapEmptyEntity.INSTANCE;
    }

    @Override
    public OlapScalarEntity[] processIndexColumn(OlapSelectStatementExecutionContext context, @Nullable OlapMember member) {
        // Exactly one value is produced per non-null member, which matches the single column
        // identifier.
        if (member != null) {
            return new OlapScalarEntity[]{
                    new OlapStringEntity<>(member.getName(nameContext))
            };
        }
        return EMPTY;
    }
}
