/*
 * Stores a column of int values in a series of memory-mapped pages, each seen through an
 * IntBuffer. A row id splits into a page index (its high bits) and a slot within that page (its
 * low bits). Values are appended one at a time by add, or written in bulk by setAllValues or
 * addValues. They are read back through getQuick, lookup, the vector views and the aggregate
 * methods. Integer.MIN_VALUE marks a missing value: setAllValues writes it for nulls and every
 * aggregate method skips it, so a genuine Integer.MIN_VALUE is skipped too.
 */
package rallemex.iccube.olap.facts.column.memmaplist;

import rallemex.common.collection.CdComparableArray;
import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.common.thread.CdThreadSupport;
import rallemex.common.thread.CdThreadSupportLevel;
import rallemex.iccube.cluster.node.context.N_OlapContext;
import rallemex.iccube.cluster.node.facts.N_DistinctCountUniques;
import rallemex.iccube.olap.entity.scalar.IOlapDoubleValueIterable;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.list.IOlapFactIntList;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.MappedByteBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"WeakerAccess", "Convert2Diamond", "ConstantConditions"})
public class OlapFactIntMemMapList extends OlapFactBaseMemMapList<IntBuffer> implements IOlapFactIntList {

	private OlapFactIntMemMapList(@Nullable OlapFactMemMapListConfiguration configuration) {
		super(configuration);
	}

	@NotNull
	public static IOlapFactIntList create(@Nullable OlapFactMemMapListConfiguration configuration) {
		return new OlapFactIntMemMapList(configuration);
	}

	@Override
	protected String getFriendlyTypeName() {
		return "int";
	}

	@Override
	public int getValueByteCount() {
		return Integer.BYTES;
	}

	@Override
	protected IntBuffer[] createBuffers(int count) {
		return new IntBuffer[count];
	}

	@Override
	protected IntBuffer createBuffer(MappedByteBuffer buffer) {
		// Views the mapped bytes as ints, so each page holds one value per four bytes.
		return buffer.asIntBuffer();
	}

	@Override
	public void add(int val) {
		ensureCapacity();
		// The absolute put leaves the buffer's own position untouched, so currentBufferPos alone
		// tracks the next write slot.
		currentBuffer.put(currentBufferPos++, val);
		size++;
	}

	@Override
	public void addVector(@NotNull CdComparableArray values) {
		for (int ii = 0; ii < values.size(); ii++) {
			// Each element is unboxed from Integer; an element of another type throws
			// ClassCastException and a null one throws NullPointerException.
			add((Integer)values.get(ii));
		}
	}

	@Override
	public IOlapDoubleValueIterable getVector(int from, int to) {
		// Returns a live view, not a copy: each value call reads through getQuick, so later
		// setQuick writes show through; from is inclusive and to exclusive.
		return new IOlapDoubleValueIterable() {
			@Override
			public int size() {
				return to - from;
			}

			@Override
			public double value(int pos) {
				return getQuick(from + pos);
			}
		};
	}

	@Override
	public Comparable getComparable(int from, int to) {
		// Copies rows from inclusive to to exclusive into boxed Integers; for example, from 5 and
		// to 8 gives rows 5, 6 and 7.
		Integer[] values = new Integer[to - from];
		for (int ii = 0; ii < values.length; ii++) {
			values[ii] = getQuick(from + ii);
		}
		return new CdComparableArray(values);
	}

	@Override
	public void addBuffer(int[] buffer) {
		throw new CdShouldNotBeHereProgrammingException();
	}

	@Override
	public void setAllValues(
			N_OlapContext context,
			@NotNull OlapScalarEntityFactColumn from,
			@NotNull N_DistinctCountUniques map) {
		int size = from.size();
		if (size == 0) {
			throw new CdShouldNotBeHereProgrammingException();
		}
		// add buffers
		int bufferCount = (size + bufferItemCount - 1) / bufferItemCount;
		for (int i = 0; i < bufferCount; i++) {
			addBuffer();
		}
		int bufferStart = 0;
		int bufferIdx = 0;
		int[] pageValues = new int[bufferItemCount];
		while (bufferStart < size) {
			int bufferSize = Math.min(bufferItemCount, size - bufferStart);
			for (int bufferRow = 0; bufferRow < bufferSize; bufferRow++) {
				Object value = from.getValueForDistinct(bufferStart + bufferRow);
				// Nulls become Integer.MIN_VALUE, which the aggregate methods skip; any other
				// value is stored as its index in the distinct map.
				pageValues[bufferRow] = value == null ? Integer.MIN_VALUE : map.indexOf(value);
			}
			IntBuffer buffer = buffers[bufferIdx];
			// The put advances the position by bufferSize, so afterwards the last page's position
			// equals the number of values written to it, which becomes currentBufferPos.
			buffer.position(0);
			buffer.put(pageValues, 0, bufferSize);
			// On cancellation this returns before size and currentBuffer are updated, leaving the
			// pages only partly filled.
			if (context.isCancelling()) {
				return;
			}
			bufferStart += bufferItemCount;
			bufferIdx++;
		}
		this.size = size;
		currentBuffer = buffers[buffers.length - 1];
		currentBufferPos = currentBuffer.position();
	}

	@Override
	public void setQuick(int offset, int val) {
		// For example, with 10 bits (mask 1023), offset 2050 goes to page 2, slot 2.
		buffers[offset >> bufferItemCountBits].put(offset & bufferItemCountMask, val);
	}

	@Override
	public int getQuick(int rowId) {
		return buffers[rowId >> bufferItemCountBits].get(rowId & bufferItemCountMask);
	}

	@Override
	public int lookup(int lookupValue, int start) {
		if (start >= 0 && start < size) {
			int startIdx = start >> bufferItemCountBits;
			int startPageIdx = start & bufferItemCountMask;
			int rowId = start;
			for (int idx = startIdx; idx < buffers.length; ++idx) {
				IntBuffer buffer = buffers[idx];
				int limit = buffer.limit();
				int pageIdx = startPageIdx;
				// Checking size as well as the page limit keeps slots of the last page beyond the
				// list's end from being compared.
				for (; rowId < size && pageIdx < limit; ++rowId, ++pageIdx) {
					int value = buffer.get(pageIdx);
					if (lookupValue == value) {
						return rowId;
					}
				}
				// Only the first page is entered mid-way; every later page is scanned from slot 0.
				startPageIdx = 0;
			}
		}
		return -1;
	}

	@Override
	@CdThreadSupport(CdThreadSupportLevel.THREAD_SAFE)
	public void setNew(int rowId, int val) {
		throw new CdShouldNotBeHereProgrammingException();
	}

	@Override
	protected void aggregateSingleBufferPoints(
			OlapScalarEntityFactColumn.Aggregator aggregator,
			int buffer,
			int[] rowIds,
			int len) {
		IntBuffer values = buffers[buffer];
		for (int row = 0; row < len; row++) {
			int rowId = rowIds[row];
			// Every rowId is expected to fall in this page, so only its low bits are used as the
			// slot.
			int value = values.get(rowId & bufferItemCountMask);
			if (value != Integer.MIN_VALUE) {
				aggregator.aggregate(value);
			}
		}
	}

	@Override
	public final void aggregatePoint(OlapScalarEntityFactColumn.Aggregator aggregator, int rowId) {
		int value = getQuick(rowId);
		if (value != Integer.MIN_VALUE) {
			aggregator.aggregate(value);
		}
	}

	@Override
	protected void doAggregateRange(
			OlapScalarEntityFactColumn.Aggregator aggregator,
			int bufferNumber,
			int startOffset,
			int endOffset) {
		IntBuffer buffer = buffers[bufferNumber];
		// startOffset and endOffset are slots within this single page, with the end exclusive.
		for (int offset = startOffset; offset < endOffset; offset++) {
			int value = buffer.get(offset);
			if (value != Integer.MIN_VALUE) {
				aggregator.aggregate(value);
			}
		}
	}

	@Override
	protected void addValues(@NotNull ByteBuffer buffer) {
		IntBuffer typedBuffer = buffers[buffers.length - 1];
		// Rewinding to position 0 makes the incoming ints overwrite the last page from its start.
		typedBuffer.rewind();
		typedBuffer.put(buffer.asIntBuffer());
	}
}
