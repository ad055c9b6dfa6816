/*
 * Exposes a list of nullable strings by forwarding nearly every call to a paginated helper that
 * works on modified UTF-8 bytes. The constructor gives the helper a factory that builds its two
 * storage lists, a memory-mapped int list and a memory-mapped byte list. Each of these gets a
 * configuration derived from the one passed in, or none when that is null. Size, reads, writes,
 * searches, comparisons, aggregation, backup and restore all go through the helper, so both lists
 * live behind its state. getBufferItemCount and sizeOf report 0 here, and setNew is refused.
 */
package rallemex.iccube.olap.facts.column.memmaplist;

import rallemex.common.collection.CdPaginatedIntList;
import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OlapFactModifiedUtf8StringMemMapList extends OlapFactMemMapList implements IOlapFactModifiedUtf8StringList {

	/**
	 * The helper holds all stored data; this class keeps no other state.
	 */
	private final OlapFactModifiedUtf8StringPaginatedListHelper underlying;

	public OlapFactModifiedUtf8StringMemMapList(@Nullable final OlapFactMemMapListConfiguration configuration) {
		underlying = new OlapFactModifiedUtf8StringPaginatedListHelper(new OlapFactModifiedUtf8StringPaginatedListHelper.Factory() {
			@NotNull
			@Override
			public IOlapFactIntList createInt() {
				// Built through the helper's factory, so the helper decides when the int list is
				// created; a null configuration is passed on as null.
				return OlapFactIntMemMapList.create(configuration != null ? configuration.copyForModifiedUtf8Positions() : null);
			}

			@NotNull
			@Override
			public IOlapFactByteList createBytes() {
				return OlapFactByteMemMapList.create(configuration != null ? configuration.copyForModifiedUtf8Values() : null);
			}
		});
	}

	@Override
	public void cleanupResources(@NotNull OlapFileCleaner cleaner) {
		// Resources are released through the helper, which holds both storage lists.
		underlying.cleanupResources(cleaner);
	}

	@Override
	public int getBufferItemCount() {
		// Reports a constant 0 instead of delegating, unlike getBufferCount below.
		return 0;
	}

	@Override
	public int getBufferCount() {
		return underlying.getBufferCount();
	}

	@Override
	public long sizeOf() {
		// Constant 0, while sizeOfFiles asks the helper.
		return 0;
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
		// Derived from size(), so it follows the helper's row count.
		return size() == 0;
	}

	@Nullable
	@Override
	public String getQuick(int rowId) {
		// May return null, since add and setQuick accept null strings.
		return underlying.getValueAsObject(rowId);
	}

	@Override
	public void setQuick(int rowId, @Nullable String value) {
		underlying.setValueAsObject(rowId, value);
	}

	@Override
	@CdThreadSupport(CdThreadSupportLevel.THREAD_SAFE)
	public void setNew(int rowId, @Nullable String value) {
		// Writing new rows through this call is not supported; it always throws.
		throw new CdShouldNotBeHereProgrammingException();
	}

	@Override
	public void add(@Nullable String val) {
		underlying.addNewValue(val);
	}

	@Override
	public void trimToSize() {
		underlying.trimToSize();
	}

	@Override
	public void aggregatePoints(OlapScalarEntityFactColumn.Aggregator aggregator, int[] rowIds, int len) {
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
		return underlying.lookup(lookupValue, start);
	}

	@Override
	public byte[] getModifiedUtf8(String value) {
		return underlying.getModifiedUtf8(value);
	}

	/**
	 * Compares the given string with the bytes stored for rowId, through the helper, in the same
	 * modified UTF-8 form that getModifiedUtf8 returns.
	 */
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
		// sortList gives the row order the helper searches in; extraComparator may be null.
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
		// Backup and restore are handled entirely by the helper, so the stream layout is its own.
		underlying.save(context, out);
	}

	@Override
	public void restore(N_RestoreContext context, S_BackupInputStream in) throws IOException {
		underlying.restore(context, in);
	}
}
