/*
 * Base of the objects that compute the values of one drillthrough column or group of columns. The
 * flag methods and attached dimension or measure default to false or null, and subclasses override
 * the ones that apply. A processor answers either from a fact row id through a GFContext or from a
 * member through the statement execution context. getColumnIdentifierEx picks the shown names,
 * preferring the user's AS name.
 */
package rallemex.iccube.olap.goodies.drillthrough;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.OlapEmptyEntity;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.entity.scalar.OlapStringEntity;
import rallemex.iccube.olap.entity.tuple.OlapTuple;
import rallemex.iccube.olap.eval.execinstr.gf.context.GFContext;
import rallemex.iccube.olap.eval.select.context.OlapSelectStatementExecutionContext;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Computes the column(s) of one drillthrough RETURN item: from a fact row (row id based) or from
 * the member of its dimension in that row (member based).
 */
public abstract class OlapDrillthroughReturnProcessor {
    /**
     * A shared zero-length result array.
     */
    public static final OlapScalarEntity[] EMPTY = new OlapScalarEntity[0];

    protected final OlapNameContext nameContext;
    protected final boolean specifiedInRequest;
    @Nullable
    protected final String userDefinedName;

    protected OlapDrillthroughReturnProcessor(OlapNameContext nameContext, boolean specifiedInRequest, @Nullable String userDefinedName) {
        this.nameContext = nameContext;
        this.specifiedInRequest = specifiedInRequest;
        this.userDefinedName = userDefinedName;
    }

    /**
     * Each of these defaults to false, or to null below, until a subclass overrides it.
     */
    public boolean isForMember() {
        return false;
    }

    public boolean isForCell() {
        return false;
    }

    public boolean isRowId() {
        return false;
    }

    public boolean isForIndexingDimension(Set<OlapDimension> indexingDimensions) {
        return false;
    }

    @Nullable
    public OlapDimension getAttachedDimension() {
        return null;
    }

    @Nullable
    public OlapMeasureMember getAttachedMeasure() {
        return null;
    }

    public abstract String[] getColumnIdentifier();

    /**
     * The column names shown: the user-defined one (AS ...) when given.
     */
    public String[] getColumnIdentifierEx() {
        // For example, AS Total gives the single name {"Total"}, even when getColumnIdentifier
        // would return several names.
        return userDefinedName != null ? new String[]{userDefinedName} : getColumnIdentifier();
    }

    /**
     * Row-based value, read from a fact row id.
     */
    public abstract OlapScalarEntity processIndexColumn(GFContext context, int rowId);

    /**
     * Member-based values; the member may be null.
     */
    public abstract OlapScalarEntity[] processIndexColumn(OlapSelectStatementExecutionContext context, @Nullable OlapMember member);

    protected OlapScalarEntity asString(GFContext context, @Nullable OlapTuple tuple) {
        // A null tuple yields the empty entity rather than a string.
        if (tuple == null) {
            return OlapEmptyEntity.INSTANCE;
        }
        // The tuple is written out with the evaluation context's naming rules.
        return new OlapStringEntity<>(tuple.asString(context.getNameContext()));
    }
}
