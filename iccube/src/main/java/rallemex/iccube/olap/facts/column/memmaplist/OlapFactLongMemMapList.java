/*
 * Holds long values in memory-mapped pages, 8192 rows per 64 KiB page, with Long.MIN_VALUE
 * standing for a null row. setAllValues fills the list from another column by storing each value's
 * index in a distinct-count map. Every aggregation path skips the null marker. The same big-endian
 * layout serves for the mapped view, for save and for restore.
 */
package rallemex.iccube.olap.facts.column.memmaplist;

import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.iccube.cluster.node.context.N_OlapContext;
import rallemex.iccube.cluster.node.facts.N_DistinctCountUniques;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.list.IOlapFactLongList;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.nio.MappedByteBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Column of long values kept in memory-mapped pages, as OlapFactIntMemMapList; Long.MIN_VALUE
 * marks a null and is not aggregated.
 */
public class OlapFactLongMemMapList extends OlapFactBaseMemMapList<LongBuffer> implements IOlapFactLongList {

	private OlapFactLongMemMapList(@Nullable OlapFactMemMapListConfiguration configuration) {
		super(configuration);
	}

	@NotNull
	public static IOlapFactLongList create(@Nullable OlapFactMemMapListConfiguration configuration) {
		return new OlapFactLongMemMapList(configuration);
	}

	@Override
	protected String getFriendlyTypeName() {
		return "long";
	}

	@Override
	public int getValueByteCount() {
		return Long.BYTES;
	}

	@Override
	protected LongBuffer[] createBuffers(int count) {
		return new LongBuffer[count];
	}

	@Override
	protected LongBuffer createBuffer(MappedByteBuffer buffer) {
		// The long view shares the page's bytes and takes its byte order, big-endian by default,
		// which matches the bytes save writes and restore reads back.
		return buffer.asLongBuffer();
	}

	@Override
	public void add(long val) {
		ensureCapacity();
		currentBuffer.put(currentBufferPos++, val);
		size++;
	}

	@Override
	public void setAllValues(N_OlapContext context, @NotNull OlapScalarEntityFactColumn from, @NotNull N_DistinctCountUniques map) {
		int size = from.size();
		if (size == 0) {
			// An empty source column is rejected rather than leaving an empty list.
			throw new CdShouldNotBeHereProgrammingException();
		}
		for (int row = 0; row < size; row++) {
			// as the other lists, cancelling is checked once per page and leaves the list partly filled
			if ((row & bufferItemCountMask) == 0 && context.isCancelling()) {
				return;
			}
			Object value = from.getValueForDistinct(row);
			// Null source values become the null marker; other values are stored as their index in
			// the map.
			add(value == null ? Long.MIN_VALUE : map.indexOf(value));
		}
	}

	@Override
	public void setQuick(int offset, long val) {
		// Overwrites a row already appended; neither the row count nor the current page changes.
		buffers[offset >> bufferItemCountBits].put(offset & bufferItemCountMask, val);
	}

	@Override
	public long getQuick(int rowId) {
		return buffers[rowId >> bufferItemCountBits].get(rowId & bufferItemCountMask);
	}

	@Override
	public int lookup(long lookupValue, int start) {
		// A negative start is treated as 0; gives -1 when no row from start onward matches, and
		// searching for Long.MIN_VALUE finds the first null row.
		for (int rowId = Math.max(start, 0); rowId < size; rowId++) {
			if (getQuick(rowId) == lookupValue) {
				return rowId;
			}
		}
		return -1;
	}

	@Override
	protected void aggregateSingleBufferPoints(OlapScalarEntityFactColumn.Aggregator aggregator, int buffer, int[] rowIds, int len) {
		LongBuffer values = buffers[buffer];
		for (int row = 0; row < len; row++) {
			// The row ids are for the whole list, so the mask turns each into an offset in this
			// page.
			long value = values.get(rowIds[row] & bufferItemCountMask);
			if (value != Long.MIN_VALUE) {
				aggregator.aggregate(value);
			}
		}
	}

	@Override
	public final void aggregatePoint(OlapScalarEntityFactColumn.Aggregator aggregator, int rowId) {
		long value = getQuick(rowId);
		if (value != Long.MIN_VALUE) {
			aggregator.aggregate(value);
		}
	}

	@Override
	protected void doAggregateRange(OlapScalarEntityFactColumn.Aggregator aggregator, int bufferNumber, int startOffset, int endOffset) {
		LongBuffer buffer = buffers[bufferNumber];
		// The offsets are already in-page, with endOffset excluded.
		for (int offset = startOffset; offset < endOffset; offset++) {
			long value = buffer.get(offset);
			if (value != Long.MIN_VALUE) {
				aggregator.aggregate(value);
			}
		}
	}

	@Override
	protected void addValues(@NotNull ByteBuffer buffer) {
		LongBuffer typedBuffer = buffers[buffers.length - 1];
		typedBuffer.rewind();
		// The wrapped array's long view is big-endian, like the page view, so the values are
		// copied without reordering, from slot 0 of the last page.
		typedBuffer.put(buffer.asLongBuffer());
	}
}
