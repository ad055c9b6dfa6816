/*
 * Stores nullable strings by handing every operation to a helper object, from reads, writes and
 * aggregation to searches, sizing, cleanup and backup. The helper is built with a factory whose
 * int and byte lists are new paginated lists created with the bits given to this constructor.
 * setNew is the one method not delegated: it always throws, so this list cannot be filled by
 * concurrent row writes. getBufferItemCount reports 0 rather than a page size.
 */
package rallemex.iccube.olap.facts.column.memlist;

import rallemex.common.collection.CdPaginatedIntList;
import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.common.system.CdRamUsageEstimator;
import rallemex.common.thread.CdThreadSupport;
import rallemex.common.thread.CdThreadSupportLevel;
import rallemex.iccube.cleaner.OlapFileCleaner;
import rallemex.iccube.cluster.node.backup.N_BackupContext;
import rallemex.iccube.cluster.node.backup.N_RestoreContext;
import rallemex.iccube.cluster.shared.backup.S_BackupInputStream;
import rallemex.iccube.cluster.shared.backup.S_BackupOutputStream;
import rallemex.iccube.olap.facts.column.columns.IOlapFactExtraComparator;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.list.IOlapFactByteList;
import rallemex.iccube.olap.facts.column.list.IOlapFactIntList;
import rallemex.iccube.olap.facts.column.list.IOlapFactModifiedUtf8StringList;
import rallemex.iccube.olap.facts.column.memlist.utf8.OlapFactModifiedUtf8StringPaginatedListHelper;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class OlapFactModifiedUtf8StringPaginatedList extends OlapFactPaginatedList implements IOlapFactModifiedUtf8StringList {
    /**
     * Shallow size of an instance, cached on its first use by any instance and shared by all.
     */
    private static long SHALLOW_SIZE_OF = -1;
    
    /**
     * Holds all stored data; this class keeps no other instance state.
     */
    private final OlapFactModifiedUtf8StringPaginatedListHelper underlying;
    
    public OlapFactModifiedUtf8StringPaginatedList(int bits) {
        super();
        // Each factory call returns a new list built with the bits given to this constructor.
        underlying = new OlapFactModifiedUtf8StringPaginatedListHelper(new OlapFactModifiedUtf8StringPaginatedListHelper.Factory() {
            @Override
            public IOlapFactIntList createInt() {
                return new OlapFactIntPaginatedList(bits);
            }
            
            @Override
            public IOlapFactByteList createBytes() {
                return new OlapFactBytePaginatedList(bits);
            }
        });
    }
    
    @Override
    public void cleanupResources(OlapFileCleaner cleaner) {
        underlying.cleanupResources(cleaner);
    }
    
    @Override
    public int getBufferItemCount() {
        // Reports no fixed page size, while getBufferCount comes from the helper.
        return 0;
    }
    
    @Override
    public int getBufferCount() {
        return underlying.getBufferCount();
    }
    
    @Override
    public long sizeOf() {
        long size = SHALLOW_SIZE_OF != -1 ? SHALLOW_SIZE_OF : (SHALLOW_SIZE_OF = CdRamUsageEstimator.shallowSizeOf(this));
        // Adds the helper's own estimate to the cached shallow size.
        size += underlying.sizeOf();
        return size;
    }
    
    @Override
    public long sizeOfFiles() {
        return underlying.sizeOfFiles();
    }
    
    @Override
    public int size() {
        return underlying.size();
    }
    
    @Override
    public boolean isEmpty() {
        // Derived from the helper's size, so it always agrees with size().
        return size() == 0;
    }
    
    @Nullable
    @Override
    public String getQuick(int rowId) {
        // May return null, since add and setQuick accept null values.
        return underlying.getValueAsObject(rowId);
    }
    
    @Override
    public void setQuick(int rowId, @Nullable String value) {
        underlying.setValueAsObject(rowId, value);
    }
    
    @Override
    @CdThreadSupport(CdThreadSupportLevel.THREAD_SAFE)
    public void setNew(int rowId, @Nullable String value) {
        // Writing rows at arbitrary positions from several threads is not supported by this list,
        // so this always throws.
        throw new CdShouldNotBeHereProgrammingException();
    }
    
    @Override
    public void add(@Nullable String val) {
        // Appends the value through the helper, null included.
        underlying.addNewValue(val);
    }
    
    @Override
    public void trimToSize() {
        underlying.trimToSize();
    }
    
    @Override
    public void aggregatePoints(OlapScalarEntityFactColumn.Aggregator aggregator, int[] rowIds, int len) {
        // Aggregation is passed on unchanged; the helper decides which values are counted.
        underlying.aggregatePoints(aggregator, rowIds, len);
    }
    
    @Override
    public final void aggregatePoint(OlapScalarEntityFactColumn.Aggregator aggregator, int rowId) {
        underlying.aggregatePoint(aggregator, rowId);
    }
    
    @Override
    public void aggregateRange(OlapScalarEntityFactColumn.Aggregator aggregator, int startRowId, int endRowId) {
        underlying.aggregateRange(aggregator, startRowId, endRowId);
    }
    
    @Override
    public int lookup(Comparable lookupValue, int start) {
        // This method and the search and comparison methods below all read the helper's stored
        // data.
        return underlying.lookup(lookupValue, start);
    }
    
    @Override
    public byte[] getModifiedUtf8(String value) {
        return underlying.getModifiedUtf8(value);
    }
    
    @Override
    public int compareToModifiedUtf8(String value, int rowId) {
        return underlying.compareToModifiedUtf8(value, rowId);
    }
    
    @Override
    public int hashCode(int rowId) {
        return underlying.hashCode(rowId);
    }
    
    @Nullable
    @Override
    public byte[] getUnderlyingHackValue(int rowId) {
        return underlying.getUnderlyingHackValue(rowId);
    }
    
    @Override
    public int binarySearch(CdPaginatedIntList sortList, String value, @Nullable IOlapFactExtraComparator extraComparator) {
        return underlying.binarySearch(sortList, value, extraComparator);
    }
    
    @Override
    public int binarySearchIgnoreCase(CdPaginatedIntList sortList, String value) {
        return underlying.binarySearchIgnoreCase(sortList, value);
    }
    
    @Override
    public boolean equalsIgnoreCase(int rowId, String name) {
        return underlying.equalsIgnoreCase(rowId, name);
    }
    
    @Override
    public void save(N_BackupContext context, S_BackupOutputStream out) throws IOException {
        // The backup format belongs entirely to the helper; restore must read a stream written by
        // this save.
        underlying.save(context, out);
    }
    
    @Override
    public void restore(N_RestoreContext context, S_BackupInputStream in) throws IOException {
        underlying.restore(context, in);
    }
}
