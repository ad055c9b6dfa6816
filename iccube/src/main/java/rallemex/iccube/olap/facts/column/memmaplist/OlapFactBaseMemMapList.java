/*
 * Stores fixed-size values in memory-mapped page files, one temporary file per page, each seen
 * through a typed buffer supplied by the subclass. Rows are appended through ensureCapacity, which
 * maps a new page once the current one is full, and are read by splitting the row id into a page
 * number and an in-page offset. Save writes the row count and then only the used bytes of each
 * page; restore maps one page per saved page and hands its bytes to the subclass through
 * addValues.
 */
package rallemex.iccube.olap.facts.column.memmaplist;

import rallemex.iccube.cleaner.OlapFileCleaner;
import rallemex.iccube.cluster.node.backup.N_BackupContext;
import rallemex.iccube.cluster.node.backup.N_RestoreContext;
import rallemex.iccube.cluster.shared.backup.S_BackupInputStream;
import rallemex.iccube.cluster.shared.backup.S_BackupOutputStream;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.list.OlapFactPages;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Memory-mapped list: each page is a file of the configuration's page size, mapped and seen
 * through a typed buffer B; row r is at offset r & bufferItemCountMask of page r >> bufferItemCountBits.
 */
public abstract class OlapFactBaseMemMapList<B extends Buffer> extends OlapFactMemMapList {
	/**
	 * Never null: a null constructor argument is replaced by the default configuration.
	 */
	private final OlapFactMemMapListConfiguration configuration;
	/**
	 * files, pages and buffers grow together, one entry per page, at the same index.
	 */
	private final List<File> files = new ArrayList<>();
	private final List<MappedByteBuffer> pages = new ArrayList<>();

	/**
	 * Page size divided by value size; for example, 65536-byte pages of 8-byte values give 8192
	 * rows per page, 13 bits and a mask of 8191, so row 20000 is at offset 3616 of page 2.
	 */
	protected final int bufferItemCount;
	protected final int bufferItemCountBits;
	protected final int bufferItemCountMask;

	protected B[] buffers;
	/**
	 * Null until the first page is mapped; ensureCapacity treats this as needing a page.
	 */
	@Nullable
	protected B currentBuffer;
	/**
	 * Next free slot in the current page; after a restore, the number of rows in the last page.
	 */
	protected int currentBufferPos;
	protected int size;

	protected OlapFactBaseMemMapList(@Nullable OlapFactMemMapListConfiguration configuration) {
		this.configuration = configuration != null ? configuration : OlapFactMemMapListConfiguration.DEFAULT;
		// getValueByteCount is called while the superclass is being built, so an override must
		// return a constant and not read subclass fields.
		bufferItemCount = this.configuration.pageByteCount() / getValueByteCount();
		// The shift and the mask address rows correctly only when bufferItemCount is a power of
		// two, which holds for a power-of-two page size and a power-of-two value size.
		bufferItemCountBits = Integer.numberOfTrailingZeros(bufferItemCount);
		bufferItemCountMask = bufferItemCount - 1;
		buffers = createBuffers(0);
	}

	protected abstract String getFriendlyTypeName();

	public abstract int getValueByteCount();

	protected abstract B[] createBuffers(int count);

	protected abstract B createBuffer(MappedByteBuffer buffer);

	/**
	 * Writes the page's values, read from a backup, into the last page.
	 */
	protected abstract void addValues(ByteBuffer buffer);

	protected abstract void aggregateSingleBufferPoints(OlapScalarEntityFactColumn.Aggregator aggregator, int buffer, int[] rowIds, int len);

	protected abstract void doAggregateRange(OlapScalarEntityFactColumn.Aggregator aggregator, int bufferNumber, int startOffset, int endOffset);

	protected void ensureCapacity() {
		// Called before each append, so a page is mapped only when a value actually needs room.
		if (currentBuffer == null || currentBufferPos == bufferItemCount) {
			addBuffer();
		}
	}

	/**
	 * Maps a new page file and makes it the current page.
	 */
	protected void addBuffer() {
		try {
			File file = Files.createTempFile(configuration.directory(),
					configuration.filePrefix() + "-" + getFriendlyTypeName() + "-", ".page").toFile();
			files.add(file);
			// Mapping past the end of the new empty file extends it to the full page size, and the
			// mapping stays valid after the channel is closed.
			try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE)) {
				MappedByteBuffer page = channel.map(FileChannel.MapMode.READ_WRITE, 0, configuration.pageByteCount());
				pages.add(page);
				// The array grows by one at each new page.
				buffers = Arrays.copyOf(buffers, buffers.length + 1);
				buffers[buffers.length - 1] = currentBuffer = createBuffer(page);
				currentBufferPos = 0;
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public boolean isEmpty() {
		return size == 0;
	}

	@Override
	public int getBufferItemCount() {
		return bufferItemCount;
	}

	@Override
	public int getBufferCount() {
		return buffers.length;
	}

	/**
	 * The values are outside the heap: see sizeOfFiles.
	 */
	@Override
	public long sizeOf() {
		return 0;
	}

	@Override
	public long sizeOfFiles() {
		// Each file was extended to a full page when mapped; for example, 3 pages of 64 KiB add up
		// to 196608 bytes.
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		return size;
	}

	/**
	 * A page keeps its file size.
	 */
	@Override
	public void trimToSize() {
	}

	@Override
	public void cleanupResources(OlapFileCleaner cleaner) {
		// The cleaner gets its own copy because files is cleared straight after.
		cleaner.delete(new ArrayList<>(files));
		files.clear();
	}

	@Override
	public void aggregatePoints(OlapScalarEntityFactColumn.Aggregator aggregator, int[] rowIds, int len) {
		// OlapFactPages is given the page shift and calls back with a page number and that page's
		// whole-list row ids.
		OlapFactPages.aggregatePoints(bufferItemCountBits, rowIds, len,
				(page, pageRowIds, pageLen) -> aggregateSingleBufferPoints(aggregator, page, pageRowIds, pageLen));
	}

	@Override
	public void aggregateRange(OlapScalarEntityFactColumn.Aggregator aggregator, int startRowId, int endRowId) {
		// Here the callback gets in-page start and end offsets for each page the row range
		// crosses.
		OlapFactPages.aggregateRange(bufferItemCountBits, startRowId, endRowId,
				(page, startOffset, endOffset) -> doAggregateRange(aggregator, page, startOffset, endOffset));
	}

	/**
	 * The row count, then the used bytes of each page.
	 */
	@Override
	public void save(N_BackupContext context, S_BackupOutputStream out) throws IOException {
		out.writeInt(size);
		// For example, 20000 longs at 8192 per page write two full pages of 65536 bytes, then 3616
		// × 8 = 28928 bytes.
		for (int page = 0; page * bufferItemCount < size; page++) {
			if (context.isCancelling()) {
				return;
			}
			byte[] values = new byte[Math.min(bufferItemCount, size - page * bufferItemCount) * getValueByteCount()];
			// The absolute bulk get leaves the page's position unchanged.
			pages.get(page).get(0, values);
			out.writeBytes(values);
		}
	}

	@Override
	public void restore(N_RestoreContext context, S_BackupInputStream in) throws IOException {
		int count = in.readInt();
		for (int page = 0; page * bufferItemCount < count; page++) {
			if (context.isCancelling()) {
				return;
			}
			addBuffer();
			// addBuffer has just reset the position to 0; setting it to this page's row count
			// makes later appends continue after the restored rows.
			currentBufferPos = Math.min(bufferItemCount, count - page * bufferItemCount);
			byte[] values = new byte[currentBufferPos * getValueByteCount()];
			in.readBytes(values);
			addValues(ByteBuffer.wrap(values));
		}
		// Set only after every page is read, so a cancelled restore returns before the row count
		// changes.
		size = count;
	}
}
