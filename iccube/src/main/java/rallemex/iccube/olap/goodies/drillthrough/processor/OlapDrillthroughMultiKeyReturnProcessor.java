/*
 * Supplies the key columns of one dimension in a drillthrough, with one column per part of a
 * member's key. The member overload splits each member's key into scalar entities and records the
 * largest part count seen so far in maxPartCount. The column identifier methods size their output
 * from that count, so they must be called after every member has been processed to cover all key
 * parts. The forKeyFunction flag selects between the Key(dim,i) naming style and the dim.Keyi
 * naming style.
 */
package rallemex.iccube.olap.goodies.drillthrough.processor;

import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.member.OlapMemberKey;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.select.context.OlapSelectStatementExecutionContext;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughReturnProcessor;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class OlapDrillthroughMultiKeyReturnProcessor extends OlapDrillthroughReturnProcessor {
    private final boolean forKeyFunction;
    private final OlapDimension dimension;
    /**
     * A value of -1 means that no member has been processed yet. After any member is processed,
     * the field holds the largest key part count seen, which is at least 0.
     */
    private int maxPartCount = -1;

    public OlapDrillthroughMultiKeyReturnProcessor(OlapNameContext nameContext, boolean specifiedInRequest, @Nullable String userDefinedName, boolean forKeyFunction, OlapDimension dimension) {
        super(nameContext, specifiedInRequest, userDefinedName);
        this.forKeyFunction = forKeyFunction;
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
        String[] identifiers;
        // Before any member is processed, a single column is reported. Once members have been
        // processed, the count is exact and can be 0 if every key had no parts, which gives an
        // empty identifier array.
        if (maxPartCount == -1) {
            identifiers = new String[1];
        } else {
            identifiers = new String[maxPartCount];
        }
        for (int ii = 0; ii < identifiers.length; ii++) {
            // For a dimension [D] and maxPartCount 2, this loop gives "Key([D],0)" and
            // "Key([D],1)" when forKeyFunction is true, and "[D].Key0" and "[D].Key1" when it is
            // false.
            if (forKeyFunction) {
                identifiers[ii] = "Key(" + dimension.getUniqueName(nameContext) + "," + ii + ")";
            } else {
                identifiers[ii] = dimension.getUniqueName(nameContext) + ".Key" + ii;
            }
        }
        return identifiers;
    }

    @Override
    public String[] getColumnIdentifierEx() {
        // Without a user-defined name, the identifiers fall back to the generated key identifiers.
        if (userDefinedName == null) { //not defined
            return getColumnIdentifier();
        }
        String[] identifiers;
        if (maxPartCount == -1) {
            identifiers = new String[1];
        } else {
            identifiers = new String[maxPartCount];
        }
        // Every key-part column gets the same user-defined name, so with three parts the name is
        // repeated three times and the columns are not told apart by name.
        for (int ii = 0; ii < identifiers.length; ii++) {
            identifiers[ii] = userDefinedName;
        }
        return identifiers;
    }

    @Override
    public OlapScalarEntity processIndexColumn(GFContext context, int rowId) {
        return OlapEmptyEntity.INSTANCE;
    }

    @Override
    public OlapScalarEntity[] processIndexColumn(OlapSelectStatementExecutionContext context, @Nullable OlapMember member) {
        // A null member yields the EMPTY array and leaves maxPartCount unchanged.
        if (member != null) {
            return processKeyColumnMembers(dimension, member);
        }
        return EMPTY;
    }

    private OlapScalarEntity[] processKeyColumnMembers(OlapDimension dimension, OlapMember member) {
        OlapMemberKey memberKey = member.getKey();
        int partCount;
        // A value key reports its own part count. For other keys, the count comes from the number
        // of key types declared on the member's level, and is 0 when the level declares none.
        if (memberKey.isValueKey()) {
            partCount = memberKey.getPartCount();
        } else {
            OlapLevel level = member.getLevel();
            OlapBuilderInputType[] keyType = level.getMemberKeyType();
            if (keyType != null) {
                partCount = keyType.length;
            } else {
                partCount = 0;
            }
        }
        // Each slot i holds the key's part i as a scalar entity; with a part count of 0 the array
        // is empty.
        OlapScalarEntity[] entities = new OlapScalarEntity[partCount];
        for (int ii = 0; ii < entities.length; ii++) {
            entities[ii] = memberKey.asScalarEntity(ii);
        }
        // A side effect that widens later identifiers: after members with 2-part and 3-part keys,
        // maxPartCount is 3 whichever came first.
        maxPartCount = Math.max(maxPartCount, partCount);
        return entities;
    }
}
