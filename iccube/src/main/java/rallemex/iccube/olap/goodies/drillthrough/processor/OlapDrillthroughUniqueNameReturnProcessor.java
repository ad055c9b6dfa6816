/*
 * Produces a drillthrough column holding each member's unique name for a fixed dimension. The
 * header wraps the dimension's unique name in "UniqueName(...)". Per-row evaluation through the GF
 * context always yields the empty entity, so values come only from the member-based call. With no
 * member that call returns EMPTY instead of a one-element array.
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

public class OlapDrillthroughUniqueNameReturnProcessor extends OlapDrillthroughReturnProcessor {
  private final OlapDimension dimension;

  public OlapDrillthroughUniqueNameReturnProcessor(OlapNameContext nameContext, boolean specifiedInRequest, @Nullable String userDefinedName, OlapDimension dimension) {
    super(nameContext, specifiedInRequest, userDefinedName);
    this.dimension = dimension;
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
    // One header entry, matching the single value produced per member.
    return new String[]{ "UniqueName(" + dimension.getUniqueName(nameContext) + ")" };
  }

  @Override
  public OlapScalarEntity processIndexColumn(GFContext context, int rowId) {
    return OlapEmptyEntity.INSTANCE;
  }

  @Override
  public OlapScalarEntity[] processIndexColumn(OlapSelectStatementExecutionContext context, @Nullable OlapMember member) {
    if (member != null) {
      // Uses the same nameContext as the header, so header and values are formatted under one
      // naming context.
      return new OlapScalarEntity[]{ new OlapStringEntity<>(member.getUniqueName(nameContext)) };
    }

    return EMPTY;
  }
}
