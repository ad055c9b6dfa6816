/*
 * Produces a drillthrough column that holds one part of a member's key for a fixed dimension. The
 * column header is built from the dimension's unique name in one of two spellings, chosen by
 * whether the column came from the key function. Per-row evaluation through the GF context always
 * yields the empty entity. Values come only from the member-based call, which reads the requested
 * key part or signals an invalid part number.
 */
package rallemex.iccube.olap.goodies.drillthrough.processor;

import rallemex.iccube.exception.OlapErrorCode;
import rallemex.iccube.olap.component.naming.ONames;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.member.OlapMemberKey;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.eval.exception.OlapEvaluationException;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.select.context.OlapSelectStatementExecutionContext;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class OlapDrillthroughSingleKeyReturnProcessor extends OlapDrillthroughReturnProcessor {
  /**
   * Selects the header spelling only; the value extraction is the same either way.
   */
  private final boolean forKeyFunction;
  private final OlapDimension dimension;
  /**
   * Zero-based index into the member key's parts; it is checked against each member's part count
   * only when a value is read.
   */
  private final int keyPart;

  public OlapDrillthroughSingleKeyReturnProcessor(OlapNameContext nameContext, boolean specifiedInRequest, @Nullable String userDefinedName, boolean forKeyFunction, OlapDimension dimension, int keyPart) {
    super(nameContext, specifiedInRequest, userDefinedName);
    this.forKeyFunction = forKeyFunction;
    this.dimension = dimension;
    this.keyPart = keyPart;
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
    // For example, with a unique name [Geo] and keyPart 1 this gives "Key([Geo],1)" when
    // forKeyFunction is set, otherwise "[Geo].Key1"; either way the array has exactly one entry,
    // matching the single value returned per member.
    return forKeyFunction
        ? new String[]{ "Key(" + dimension.getUniqueName(nameContext) + "," + keyPart + ")" }
        : new String[]{ dimension.getUniqueName(nameContext) + ".Key" + keyPart };
  }

  @Override
  public OlapScalarEntity processIndexColumn(GFContext context, int rowId) {
    return OlapEmptyEntity.INSTANCE;
  }

  @Override
  public OlapScalarEntity[] processIndexColumn(OlapSelectStatementExecutionContext context, @Nullable OlapMember member) {
    if (member != null) {
      // One header entry gives one value, so the array has a single element.
      return new OlapScalarEntity[]{ processKeyColumnMembers(dimension, keyPart, member) };
    }

    return EMPTY;
  }

  /**
   * A key without a value gives the empty entity rather than an error, so such members still
   * produce a row.
   */
  private static OlapScalarEntity processKeyColumnMembers(OlapDimension dimension, int keyPart, OlapMember member) {
    OlapMemberKey memberKey = member.getKey();
    if (memberKey.isNoValueKey()) {
      return OlapEmptyEntity.INSTANCE;
    }

    int partCount = memberKey.getPartCount();
    // Valid parts run from 0 to partCount - 1: with two parts, 0 and 1 are read, while 2 or -1
    // fall through to the error.
    if (keyPart >= 0 && keyPart < partCount) {
      return memberKey.asScalarEntity(keyPart);
    }

    // The error reports the hierarchy name, the requested part and the allowed bounds 0 and
    // partCount.
    throw new OlapEvaluationException(null, OlapErrorCode.DRILLTHROUGH_KEY_PART_INVALID_VALUE, ONames.uname4Log(member.getHierarchy()), keyPart, 0, partCount);
  }
}
