/*
 * Stores a column of short values in memory-mapped pages, each seen through a ShortBuffer. A row
 * id's high bits pick the page and its low bits pick the slot. add appends single values, while
 * setAllValues and addValues fill pages in bulk. getQuick, lookup, the vector views and the
 * aggregate methods read them back. Short.MIN_VALUE stands for a missing value: setAllValues
 * writes it for nulls and each aggregate method skips it, so a stored Short.MIN_VALUE never
 * reaches the aggregator.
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
import rallemex.iccube.olap.facts.column.list.IOlapFactShortList;

import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.ShortBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
public class OlapFactShortMemMapList extends OlapFactBaseMemMapList<ShortBuffer> implements IOlapFactShortList {

	private OlapFactShortMemMapList(@Nullable OlapFactMemMapListConfiguration configuration) {
		super(configuration);
	}

	@NotNull
	public static IOlapFactShortList create(@Nullable OlapFactMemMapListConfiguration configuration) {
		return new OlapFactShortMemMapList(configuration);
	}

	@Override
	protected String getFriendlyTypeName() {
		return "short";
	}

	@Override
	public int getValueByteCount() {
		return Short.BYTES;
	}

	@Override
	protected ShortBuffer[] createBuffers(int count) {
		return new ShortBuffer[count];
	}

	@Override
	protected ShortBuffer createBuffer(MappedByteBuffer buffer) {
		// Views the mapped bytes as shorts, so a page holds one value per two bytes.
		return buffer.asShortBuffer();
	}

	@Override
	public void add(short val) {
		ensureCapacity();
		// An absolute put that leaves the buffer position alone; currentBufferPos is the sole
		// write cursor.
		currentBuffer.put(currentBufferPos++, val);
		size++;
	}

	@Override
	public void addVector(@NotNull CdComparableArray values) {
		for (int ii = 0; ii < values.size(); ii++) {
			// Each element is unboxed from Short; another type throws ClassCastException and null
			// throws NullPointerException.
			add((Short)values.get(ii));
		}
	}

	@Override
	public IOlapDoubleValueIterable getVector(int from, int to) {
		// A live view: value reads through getQuick on every call and widens the short to double;
		// size is to minus from.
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
		// Boxes rows from inclusive to to exclusive; for example, from 0 and to 3 gives rows 0, 1
		// and 2.
		Short[] values = new Short[to - from];
		for (int ii = 0; ii < values.length; ii++) {
			values[ii] = getQuick(from + ii);
		}
		return new CdComparableArray(values);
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
		short[] pageValues = new short[bufferItemCount];
		while (bufferStart < size) {
			int bufferSize = Math.min(bufferItemCount, size - bufferStart);
			for (int bufferRow = 0; bufferRow < bufferSize; bufferRow++) {
				Object value = from.getValueForDistinct(bufferStart + bufferRow);
				// Nulls become Short.MIN_VALUE; other values store their distinct-map index cast
				// to short.
				pageValues[bufferRow] = value == null ? Short.MIN_VALUE : (short)map.indexOf(value);
			}
			ShortBuffer buffer = buffers[bufferIdx];
			// Position starts at 0 and the put moves it by bufferSize, so the last page's position
			// ends up equal to its value count, which becomes currentBufferPos.
			buffer.position(0);
			buffer.put(pageValues, 0, bufferSize);
			// A cancelled run returns early without setting size or currentBuffer.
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
	public void setQuick(int offset, short val) {
		// For example, with 10 bits (mask 1023), offset 1030 lands in page 1 at slot 6.
		buffers[offset >> bufferItemCountBits].put(offset & bufferItemCountMask, val);
	}

	@Override
	public short getQuick(int rowId) {
		return buffers[rowId >> bufferItemCountBits].get(rowId & bufferItemCountMask);
	}

	@Override
	public int lookup(short lookupValue, int start) {
		if (start >= 0 && start < size) {
			int startIdx = start >> bufferItemCountBits;
			int startPageIdx = start & bufferItemCountMask;
			int rowId = start;
			for (int idx = startIdx; idx < buffers.length; ++idx) {
				ShortBuffer buffer = buffers[idx];
				int limit = buffer.limit();
				int pageIdx = startPageIdx;
				// rowId and pageIdx advance together, and the rowId < size test stops the scan at
				// the list's end inside the last page.
				for (; rowId < size && pageIdx < limit; ++rowId, ++pageIdx) {
					short value = buffer.get(pageIdx);
					if (lookupValue == value) {
						return rowId;
					}
				}
				// After the starting page, each later page is searched from slot 0.
				startPageIdx = 0;
			}
		}
		return -1;
	}

	@Override
	@CdThreadSupport(CdThreadSupportLevel.THREAD_SAFE)
	public void setNew(int rowId, short val) {
		throw new CdShouldNotBeHereProgrammingException();
	}

	@Override
	protected void aggregateSingleBufferPoints(
			OlapScalarEntityFactColumn.Aggregator aggregator,
			int buffer,
			int[] rowIds,
			int len) {
		ShortBuffer values = buffers[buffer];
		for (int row = 0; row < len; row++) {
			int rowId = rowIds[row];
			// Each rowId is expected to lie in this page, so only its low bits select the slot.
			short value = values.get(rowId & bufferItemCountMask);
			if (value != Short.MIN_VALUE) {
				aggregator.aggregate(value);
			}
		}
	}

	@Override
	public final void aggregatePoint(OlapScalarEntityFactColumn.Aggregator aggregator, int rowId) {
		short value = getQuick(rowId);
		if (value != Short.MIN_VALUE) {
			aggregator.aggregate(value);
		}
	}

	@Override
	protected void doAggregateRange(
			OlapScalarEntityFactColumn.Aggregator aggregator,
			int bufferNumber,
			int startOffset,
			int endOffset) {
		ShortBuffer buffer = buffers[bufferNumber];
		// Offsets are slots inside this one page; the end offset is exclusive.
		for (int offset = startOffset; offset < endOffset; offset++) {
			short value = buffer.get(offset);
			if (value != Short.MIN_VALUE) {
				aggregator.aggregate(value);
			}
		}
	}

	@Override
	protected void addValues(@NotNull ByteBuffer buffer) {
		ShortBuffer typedBuffer = buffers[buffers.length - 1];
		// Rewinding to position 0 makes the incoming shorts overwrite the last page from its
		// start.
		typedBuffer.rewind();
		typedBuffer.put(buffer.asShortBuffer());
	}
}
