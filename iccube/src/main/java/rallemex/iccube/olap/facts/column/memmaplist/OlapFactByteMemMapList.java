/*
 * Holds one byte per row in memory-mapped pages, for example the encoded strings of a string list,
 * so a 64 KiB page holds 65536 rows. Values are appended with add and read with getQuick. Restore
 * copies a page's bytes straight into the last mapped page. Every aggregation entry point throws.
 */
package rallemex.iccube.olap.facts.column.memmaplist;

import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.list.IOlapFactByteList;

import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bytes kept in memory-mapped pages: the encoded strings of a string list, never aggregated.
 */
public class OlapFactByteMemMapList extends OlapFactBaseMemMapList<ByteBuffer> implements IOlapFactByteList {

	private OlapFactByteMemMapList(@Nullable OlapFactMemMapListConfiguration configuration) {
		super(configuration);
	}

	@NotNull
	public static IOlapFactByteList create(@Nullable OlapFactMemMapListConfiguration configuration) {
		return new OlapFactByteMemMapList(configuration);
	}

	@Override
	protected String getFriendlyTypeName() {
		return "byte";
	}

	@Override
	public int getValueByteCount() {
		// With one byte per row, bufferItemCount equals the page byte size.
		return 1;
	}

	@Override
	protected ByteBuffer[] createBuffers(int count) {
		return new ByteBuffer[count];
	}

	@Override
	protected ByteBuffer createBuffer(MappedByteBuffer buffer) {
		// The mapped page is its own typed buffer, so pages and buffers hold the same object.
		return buffer;
	}

	@Override
	public void add(byte val) {
		ensureCapacity();
		// ensureCapacity makes currentBuffer non-null, and the absolute put leaves the buffer
		// position alone.
		currentBuffer.put(currentBufferPos++, val);
		size++;
	}

	@Override
	public byte getQuick(int offset) {
		// For example, with 65536-byte pages, offset 70000 reads byte 4464 of page 1.
		return buffers[offset >> bufferItemCountBits].get(offset & bufferItemCountMask);
	}

	@Override
	public void aggregatePoint(OlapScalarEntityFactColumn.Aggregator aggregator, int rowId) {
		throw new CdShouldNotBeHereProgrammingException();
	}

	@Override
	protected void aggregateSingleBufferPoints(OlapScalarEntityFactColumn.Aggregator aggregator, int buffer, int[] rowIds, int len) {
		throw new CdShouldNotBeHereProgrammingException();
	}

	@Override
	protected void doAggregateRange(OlapScalarEntityFactColumn.Aggregator aggregator, int bufferNumber, int startOffset, int endOffset) {
		throw new CdShouldNotBeHereProgrammingException();
	}

	@Override
	protected void addValues(@NotNull ByteBuffer buffer) {
		ByteBuffer typedBuffer = buffers[buffers.length - 1];
		// Rewinding makes the relative put copy the restored bytes from the first byte of the
		// page.
		typedBuffer.rewind();
		typedBuffer.put(buffer);
	}
}
