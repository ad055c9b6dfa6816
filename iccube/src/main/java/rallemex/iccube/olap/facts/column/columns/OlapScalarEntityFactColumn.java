/*
 * Abstract base for a fact column that stores one scalar value per row id. Appended values go to
 * null or non-null hooks, and a flag records whether any null was seen. The class compares stored
 * values with search keys, builds aggregators, and supports distinct count. For distinct count it
 * collects the unique values and then creates a short, int or long column that receives the
 * transformed facts. Backup and restore wrap the subclass payload in a shared header. Subclasses
 * supply the storage, range and point aggregation, and the typed quick getters they support; the
 * base versions of those getters throw.
 */
package rallemex.iccube.olap.facts.column.columns;

import rallemex.common.exception.programming.CdProgrammingException;
import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.iccube.builder.OlapBuilderLoadEntityContext;
import rallemex.iccube.builder.type.DistinctCountOptimType;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.cleaner.OlapFileCleaner;
import rallemex.iccube.cluster.node.backup.N_BackupContext;
import rallemex.iccube.cluster.node.backup.N_RestoreContext;
import rallemex.iccube.cluster.node.context.N_OlapContext;
import rallemex.iccube.cluster.node.facts.N_DistinctCountTransformKind;
import rallemex.iccube.cluster.node.facts.N_DistinctCountUniques;
import rallemex.iccube.cluster.node.facts.N_FactPage;
import rallemex.iccube.cluster.node.facts.N_MeasureGroup;
import rallemex.iccube.cluster.shared.backup.S_BackupInputStream;
import rallemex.iccube.cluster.shared.backup.S_BackupOutputStream;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.enums.OlapFactRowAggregationType;
import rallemex.iccube.exception.OlapErrorCode;
import rallemex.iccube.olap.entity.scalar.IOlapDoubleValueIterable;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntityTidyType;
import rallemex.iccube.olap.eval.exception.OlapEvaluationException;
import rallemex.iccube.olap.eval.facts.aggregation.multicolumn.OlapFactMultiColumnAggregator;
import rallemex.iccube.olap.facts.column.aggregator.OlapFactColumnEmptyAggregator;
import rallemex.iccube.olap.facts.column.aggregator.OlapFactColumnRowVectorAggregator;
import rallemex.iccube.olap.facts.column.aggregator.OlapFactColumnTableRowNumbersAggregator;
import rallemex.iccube.olap.facts.column.list.IOlapFactListFactory;

import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class OlapScalarEntityFactColumn<T> implements IOlapFactColumn<T> {
    protected final IOlapFactListFactory listFactory;
    protected final IOlapFactColumnId id;
    protected final OlapBuilderInputType factDataType;

    /**
     * Set by addNewValue on a null, by setHasNulls, or by restore, which can also set it back to
     * false from the saved flag.
     */
    private boolean hasNulls;

    protected OlapScalarEntityFactColumn(IOlapFactListFactory listFactory,
                                         IOlapFactColumnId id, OlapBuilderInputType factDataType) {
        this.listFactory = listFactory;
        this.id = id;
        this.factDataType = factDataType;
    }

    /**
     * Releases this column's resources through the context's file cleaner, then returns the
     * freshly loaded column. The caller must replace its reference with the returned object,
     * because the resources behind this instance have already been handed to the cleaner.
     */
    public OlapScalarEntityFactColumn adoptPartition(OlapBuilderLoadEntityContext context, OlapScalarEntityFactColumn loadedFactsColumn) {
        // use the new one, dispose the previous one
        cleanupResources(context.getFileCleaner());

        return loadedFactsColumn;
    }

    public boolean isInMemory() {
        return listFactory.isInMemory();
    }

    @Override
    public IOlapFactColumnId getId() {
        return id;
    }

    @Override
    public abstract void cleanupResources(OlapFileCleaner cleaner);

    public abstract String getFriendlyTypeName();

    public OlapBuilderInputType getFactDataType() {
        return factDataType;
    }

    @Override
    public abstract long sizeOf();

    public abstract long sizeOfFiles();

    /**
     * Used by subclasses that store nulls outside addNewValue, such as in setRawFact, so that
     * hasNulls stays accurate whichever write path was taken.
     */
    protected void setHasNulls() {
        hasNulls = true;
    }

    /**
     * Add a new fact; a null value is recorded as a null fact.
     */
    @Override
    public void addNewValue(@Nullable T value) {
        if (value == null) {
            hasNulls = true;
            addNewNullFact();
        } else {
            addNewNonNullFact(value);
        }
    }

    protected abstract void addNewNullFact();

    protected abstract void addNewNonNullFact(T value);

    public final boolean hasNulls() {
        return hasNulls;
    }

    public abstract boolean isNullFact(int rowId);

    public abstract OlapScalarEntity getValuedForDrillthrough(int rowId);

    @Override
    public Object transformValueForCompare(Comparable value) {
        return value;
    }

    /**
     * Returns the order of the given value relative to the stored fact, not of the fact relative
     * to the value, and a null sorts before any non-null. Example: the stored fact is 5 and the
     * value is 3, so 5.compareTo(3) is positive and negating it gives a negative result, meaning 3
     * comes first. A null value against a non-null fact gives -1; a non-null value against a null
     * fact gives 1.
     */
    @Override
    public int compareToValueForCompare(Object value, int rowId) {
        //noinspection unchecked
        Comparable valueAsObject = getValueAsObject(rowId);

        if (value == null) {
            return valueAsObject == null ? 0 : -1;
        }

        return valueAsObject == null ? 1 : -valueAsObject.compareTo(value);
    }

    public abstract void setValueAt(int rowId, @Nullable T value, OlapFactRowAggregationType aggregationType);

    public abstract Aggregator createAggregator(OlapAggregationType aggregationType);

    /**
     * Always throws, but is declared to return Aggregator so a switch default can write "return
     * onAggregationTypeNotSupported(...)".
     */
    protected Aggregator onAggregationTypeNotSupported(OlapAggregationType aggregationType) {
        throw new OlapEvaluationException(null,
                OlapErrorCode.AGGREGATE_TYPE_NOT_SUPPORTED,
                id.getColumnName(),
                aggregationType);
    }

    public abstract void aggregateRange(Aggregator aggregator, int startRowId, int endRowId);

    public abstract void aggregatePoint(Aggregator aggregator, int rowId);

    public abstract void aggregatePoints(Aggregator aggregator, final int[] rowIds, final int len);

    public abstract boolean shouldTransformToDistinctCount(DistinctCountOptimType repetitionOptimType);

    /**
     * The default map keys the facts as plain objects; subclasses may return a more specific map.
     */
    public N_DistinctCountUniques getMapForDistinctCount(Logger logger, String owner, String measureName) {
        return new N_DistinctCountUniques.Object2Int(logger, owner, measureName);
    }

    public Object getValueForDistinct(int rowId) {
        return getValueAsObject(rowId);
    }

    /**
     * Scans every row and skips nulls. It polls for cancellation only on rows 0, 10000, 20000 and
     * so on, which keeps the check out of the inner loop. On cancel it stops early and leaves
     * uniqueFacts partly filled.
     */
    public void addAllDistincts(N_OlapContext context, N_DistinctCountUniques uniqueFacts) {
        long rowCount = size();
        for (int row = 0; row < rowCount; row++) {
            if ((row % 10_000) == 0 && context.isCancelling()) {
                break;
            }

            Object value = getValueForDistinct(row);
            if (null != value) {
                uniqueFacts.addIfMissing(value);
            }
        }
    }

    /**
     * Default for column types that cannot receive transformed distinct-count facts; the target
     * column kinds override it.
     */
    public void transformUniqueFacts(N_OlapContext context,
                                     N_DistinctCountUniques uniqueFacts,
                                     OlapScalarEntityFactColumn from) {
        throw new CdShouldNotBeHereProgrammingException("unsupported class for distinct " + getClass().getSimpleName());
    }

    protected int getBufferItemCount() {
        throw new CdShouldNotBeHereProgrammingException();
    }

    /**
     * The new column shares this column's list factory and input type, but its id is copied for
     * the transform. Only the SHORT, INTEGER and LONG kinds are handled; any other kind throws.
     */
    public OlapScalarEntityFactColumn createColumnForDistinctCountTransform(N_DistinctCountTransformKind factKind) {
        IOlapFactColumnId distinctCountId = id.copyForDistinctCountTransform();
        switch (factKind) {
            case SHORT:
                return new OlapShortScalarEntityFactColumn(listFactory,
                        distinctCountId,
                        getFactDataType());
            case INTEGER:
                return new OlapIntegerScalarEntityFactColumn(listFactory,
                        distinctCountId,
                        getFactDataType());
            case LONG:
                return new OlapLongScalarEntityFactColumn(listFactory,
                        distinctCountId,
                        getFactDataType());
            default:
                throw new RuntimeException("internal error: DISTINCT COUNT processing inconsistency [" + factKind + "]");
        }
    }

    /**
     * The default hash is empty, so a debug backup writes a length of 0. On restore an empty saved
     * hash equals an empty restored hash, unless a subclass overrides md5.
     */
    protected byte[] md5() {
        return new byte[0];
    }

    /**
     * Writes, in order: an int debug flag (1 or 0); in debug mode, an int hash length followed by
     * the hash bytes; an int hasNulls flag; then the subclass payload. restore must read in
     * exactly this order. Nothing is written when the backup is being cancelled.
     */
    public void save(N_BackupContext context, S_BackupOutputStream out) throws IOException {
        if (context.isCancelling()) {
            return;
        }

        out.writeInt(out.isDebug() ? 1 : 0);
        if (out.isDebug()) {
            byte[] hash = md5();
            out.writeInt(hash.length);
            out.writeBytes(hash);
        }

        out.writeInt(hasNulls ? 1 : 0);

        doSave(context, out);
    }

    protected abstract void doSave(N_BackupContext context, S_BackupOutputStream out) throws IOException;

    public void restore(N_RestoreContext context, S_BackupInputStream in) throws IOException {
        if (context.isCancelling()) {
            return;
        }

        // Reads the header in the same order that save wrote it, and leaves the stream positioned
        // at the subclass payload for doRestore.
        boolean isDebug = in.readInt() != 0;
        byte[] hash = null;
        if (isDebug) {
            hash = new byte[in.readInt()];
            in.readBytes(hash);
        }

        hasNulls = in.readInt() != 0;

        doRestore(context, in);

        // The hash is computed only after doRestore, so it reflects the restored contents; a
        // mismatch means the restored data differs from the data that was saved.
        if (hash != null) {
            byte[] restored = md5();
            if (!Arrays.equals(hash, restored)) {
                throw new RuntimeException("internal error: index corrupted");
            }
        }
    }

    protected abstract void doRestore(N_RestoreContext context, S_BackupInputStream in) throws IOException;

    /**
     * The emptiness and row-number aggregation types do not depend on the column's value type, so
     * they are built here; every other type is delegated to the column's own createAggregator,
     * which may throw for types it does not support.
     */
    public static Aggregator createMultiColumnAggregator(OlapScalarEntityFactColumn column, OlapAggregationType aggregationType) {
        switch (aggregationType) {
            case NO_EMPTY:
            case NO_EMPTY_ROWS:
                return new OlapFactColumnEmptyAggregator();
            case VECTOR_ROW_NUMBER:
                return new OlapFactColumnRowVectorAggregator();
            case TABLE_ROW_NUMBER:
                return new OlapFactColumnTableRowNumbersAggregator();
            default:
                return column.createAggregator(aggregationType);
        }
    }

    /**
     * The two arrays are parallel: aggregationTypes[i] applies to columns[i], and aggregationTypes
     * must be at least as long as columns.
     */
    public static OlapFactMultiColumnAggregator createMultiColumnAggregator(OlapScalarEntityFactColumn[] columns, OlapAggregationType[] aggregationTypes) {
        Aggregator[] aggregators = new Aggregator[columns.length];
        for (int ii = 0; ii < aggregators.length; ii++) {
            OlapScalarEntityFactColumn column = columns[ii];
            OlapAggregationType aggregationType = aggregationTypes[ii];

            aggregators[ii] = createMultiColumnAggregator(column, aggregationType);
        }
        return new OlapFactMultiColumnAggregator(aggregators);
    }

    public OlapScalarEntityTidyType getTidyEntityType() {
        return OlapScalarEntityTidyType.UNKNOWN;
    }

    /**
     * The quick getters give typed raw access without boxing. The base versions throw, so call
     * them only on subclasses that override the matching type.
     */
    public int getQuickInteger(int rowId) {
        throw new CdProgrammingException();
    }

    public long getQuickLong(int rowId) {
        throw new CdProgrammingException();
    }

    public float getQuickFloat(int rowId) {
        throw new CdProgrammingException();
    }

    public double getQuickDouble(int rowId) {
        throw new CdProgrammingException();
    }

    public int getQuickDateMillis(int rowId) {
        throw new CdProgrammingException();
    }

    public long getQuickDateTimeMillis(int rowId) {
        throw new CdProgrammingException();
    }

    /**
     * Accumulator that a column feeds through aggregateRange, aggregatePoint or aggregatePoints.
     * Each aggregate overload throws by default, so a subclass overrides only the overloads for
     * the value types it accepts; aggregateFactPage is a no-op by default.
     */
    public static abstract class Aggregator implements N_MeasureGroup.IFactAggregator {
        public void aggregateFactPage(N_FactPage factPage) {}

        /**
         * The default behaviour is to throw CdProgrammingException.
         */
        public void aggregate(Comparable value) {
            throw new CdProgrammingException();
        }

        public void aggregate(double value) {
            throw new CdProgrammingException();
        }

        public void aggregate(long value) {
            throw new CdProgrammingException();
        }

        /**
         * Widens to long, so an aggregator that accepts long values also accepts int values
         * without further code.
         */
        public void aggregate(int value) {
            aggregate((long) value);
        }

        /**
         * An MDX null result maps to 0, and a numeric result is widened to double, so a scalar
         * holding 42L gives 42.0. A non-numeric result throws.
         */
        public double asDoubleValue() {
            OlapScalarEntity scalar = asScalarEntity();
            if (scalar.isMdxNull()) {
                return 0;
            }

            Object value = scalar.asValue();
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            }

            throw new CdShouldNotBeHereProgrammingException(getClass().getSimpleName());
        }

        public void aggregate(OlapScalarEntity value) {
            throw new CdProgrammingException();
        }

        public void aggregate(IOlapDoubleValueIterable values) {
            throw new CdProgrammingException();
        }

        public boolean useLongInDates() {
            return false;
        }

        @Override
        public abstract OlapScalarEntity asScalarEntity();
    }
}
