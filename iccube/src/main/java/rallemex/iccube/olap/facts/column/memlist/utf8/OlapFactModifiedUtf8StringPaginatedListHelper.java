package rallemex.iccube.olap.facts.column.memlist.utf8;

import rallemex.common.collection.CdPaginatedIntList;
import rallemex.common.system.CdRamUsageEstimator;
import rallemex.iccube.cleaner.OlapFileCleaner;
import rallemex.iccube.cluster.node.backup.N_BackupContext;
import rallemex.iccube.cluster.node.backup.N_RestoreContext;
import rallemex.iccube.cluster.shared.backup.S_BackupInputStream;
import rallemex.iccube.cluster.shared.backup.S_BackupOutputStream;
import rallemex.iccube.olap.facts.column.columns.IOlapFactExtraComparator;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.list.IOlapFactByteList;
import rallemex.iccube.olap.facts.column.list.IOlapFactIntList;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.function.IntUnaryOperator;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps each string as DataOutput.writeUTF writes it (a 2-byte length, then the modified UTF-8
 * bytes) in a byte list, with the start of each row's bytes in an int list (NULL_POSITION for a
 * null row). Unsigned byte order of modified UTF-8 follows String.compareTo (but for '\u0000').
 */
public class OlapFactModifiedUtf8StringPaginatedListHelper {
    public interface Factory {
        IOlapFactIntList createInt();

        IOlapFactByteList createBytes();
    }

    private static final int NULL_POSITION = -1;

    private final IOlapFactIntList positions;
    private final IOlapFactByteList bytes;

    public OlapFactModifiedUtf8StringPaginatedListHelper(Factory factory) {
        positions = factory.createInt();
        bytes = factory.createBytes();
    }

    public void cleanupResources(OlapFileCleaner cleaner) {
        positions.cleanupResources(cleaner);
        bytes.cleanupResources(cleaner);
    }

    public int getBufferCount() {
        return positions.getBufferCount() + bytes.getBufferCount();
    }

    public long sizeOf() {
        return CdRamUsageEstimator.shallowSizeOf(this) + positions.sizeOf() + bytes.sizeOf();
    }

    public long sizeOfFiles() {
        return positions.sizeOfFiles() + bytes.sizeOfFiles();
    }

    public int size() {
        return positions.size();
    }

    public void trimToSize() {
        positions.trimToSize();
        bytes.trimToSize();
    }

    public void addNewValue(@Nullable String value) {
        positions.add(append(value));
    }

    /**
     * The new value is appended; the bytes of the previous one stay unused in the byte list.
     */
    public void setValueAsObject(int rowId, @Nullable String value) {
        positions.setQuick(rowId, append(value));
    }

    private int append(@Nullable String value) {
        if (value == null) {
            return NULL_POSITION;
        }
        int position = bytes.size();
        for (byte b : encode(value)) {
            bytes.add(b);
        }
        return position;
    }

    private static byte[] encode(String value) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(value.length() + 2);
            new DataOutputStream(out).writeUTF(value);
            return out.toByteArray();
        } catch (IOException ex) {
            // a string whose encoding exceeds 65,535 bytes
            throw new UncheckedIOException(ex);
        }
    }

    @Nullable
    public String getValueAsObject(int rowId) {
        int position = positions.getQuick(rowId);
        if (position == NULL_POSITION) {
            return null;
        }
        InputStream in = new InputStream() {
            private int offset = position;

            @Override
            public int read() {
                return bytes.getQuick(offset++) & 0xFF;
            }
        };
        try {
            return DataInputStream.readUTF(new DataInputStream(in));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public byte[] getModifiedUtf8(String value) {
        byte[] encoded = encode(value);
        return Arrays.copyOfRange(encoded, 2, encoded.length);
    }

    /**
     * The row's modified UTF-8 bytes, without their length; null for a null row.
     */
    @Nullable
    public byte[] getUnderlyingHackValue(int rowId) {
        int position = positions.getQuick(rowId);
        if (position == NULL_POSITION) {
            return null;
        }
        int length = ((bytes.getQuick(position) & 0xFF) << 8) | (bytes.getQuick(position + 1) & 0xFF);
        byte[] value = new byte[length];
        for (int ii = 0; ii < length; ii++) {
            value[ii] = bytes.getQuick(position + 2 + ii);
        }
        return value;
    }

    /**
     * The sign of value compared to the row, a null row sorting first.
     */
    public int compareToModifiedUtf8(String value, int rowId) {
        byte[] row = getUnderlyingHackValue(rowId);
        return row == null ? 1 : Arrays.compareUnsigned(getModifiedUtf8(value), row);
    }

    public int hashCode(int rowId) {
        return Arrays.hashCode(getUnderlyingHackValue(rowId));
    }

    public int lookup(Comparable lookupValue, int start) {
        if (lookupValue instanceof String) {
            byte[] value = getModifiedUtf8((String) lookupValue);
            for (int rowId = Math.max(start, 0); rowId < size(); rowId++) {
                if (Arrays.equals(value, getUnderlyingHackValue(rowId))) {
                    return rowId;
                }
            }
        }
        return -1;
    }

    public boolean equalsIgnoreCase(int rowId, String name) {
        return name.equalsIgnoreCase(getValueAsObject(rowId));
    }

    public int binarySearch(CdPaginatedIntList sortList, String value, @Nullable IOlapFactExtraComparator extraComparator) {
        byte[] key = getModifiedUtf8(value);
        return binarySearch(sortList, rowId -> {
            byte[] row = getUnderlyingHackValue(rowId);
            int comp = row == null ? 1 : Arrays.compareUnsigned(key, row);
            return comp == 0 && extraComparator != null ? extraComparator.compareOtherColumns(rowId) : comp;
        });
    }

    public int binarySearchIgnoreCase(CdPaginatedIntList sortList, String value) {
        return binarySearch(sortList, rowId -> {
            String row = getValueAsObject(rowId);
            return row == null ? 1 : String.CASE_INSENSITIVE_ORDER.compare(value, row);
        });
    }

    /**
     * As OlapShortScalarEntityFactColumn.binarySearch: the position in sortList, else
     * -(insertion point + 1).
     */
    private static int binarySearch(CdPaginatedIntList sortList, IntUnaryOperator compareToRow) {
        int low = 0;
        int high = sortList.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int comp = compareToRow.applyAsInt(sortList.getInt(mid));
            if (comp > 0)
                low = mid + 1;
            else if (comp < 0)
                high = mid - 1;
            else
                return mid;
        }
        return -(low + 1);
    }

    public void aggregatePoint(OlapScalarEntityFactColumn.Aggregator aggregator, int rowId) {
        String value = getValueAsObject(rowId);
        if (value != null) {
            aggregator.aggregate(value);
        }
    }

    public void aggregatePoints(OlapScalarEntityFactColumn.Aggregator aggregator, int[] rowIds, int len) {
        for (int ii = 0; ii < len; ii++) {
            aggregatePoint(aggregator, rowIds[ii]);
        }
    }

    public void aggregateRange(OlapScalarEntityFactColumn.Aggregator aggregator, int startRowId, int endRowId) {
        for (int rowId = startRowId; rowId < endRowId; rowId++) {
            aggregatePoint(aggregator, rowId);
        }
    }

    public void save(N_BackupContext context, S_BackupOutputStream out) throws IOException {
        positions.save(context, out);
        bytes.save(context, out);
    }

    public void restore(N_RestoreContext context, S_BackupInputStream in) throws IOException {
        positions.restore(context, in);
        bytes.restore(context, in);
    }
}
