/*
 * Declares a drillthrough column identified as PartitionId. This class itself yields no values:
 * the per-row overload returns the shared empty entity and the member overload returns the
 * inherited EMPTY array. It overrides neither isForCell nor isForMember, so those answers come
 * from the base class.
 */
package rallemex.iccube.olap.goodies.drillthrough.processor;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.select.context.OlapSelectStatementExecutionContext;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;

import org.jetbrains.annotations.Nullable;

public class OlapDrillthroughPartitionIdReturnProcessor extends OlapDrillthroughReturnProcessor {
    public OlapDrillthroughPartitionIdReturnProcessor(OlapNameContext nameContext, boolean specifiedInRequest, @Nullable String userDefinedName) {
        super(nameContext, specifiedInRequest, userDefinedName);
    }

    @Override
    public String[] getColumnIdentifier() {
        return new String[]{
                "PartitionId"
        };
    }

    @Override
    public OlapScalarEntity processIndexColumn(GFContext context, int rowId) {
        // rowId and the context are not read, so every row gets the empty entity.
        return OlapEmptyEntity.INSTANCE;
    }

    @Override
    public OlapScalarEntity[] processIndexColumn(OlapSelectStatementExecutionContext context, @Nullable OlapMember member) {
        return EMPTY;
    }
}
