package rallemex.iccube.olap.facts.column.memmaplist;

import java.nio.file.Path;

/**
 * Where the memory-mapped lists put their page files, and the byte size of a page (a power of two,
 * at least 8).
 */
public record OlapFactMemMapListConfiguration(Path directory, int pageByteCount, String filePrefix) {
	/**
	 * Used for a null configuration: 64 KiB pages in the system's temporary directory.
	 */
	public static final OlapFactMemMapListConfiguration DEFAULT =
			new OlapFactMemMapListConfiguration(Path.of(System.getProperty("java.io.tmpdir")), 1 << 16, "facts");

	/**
	 * Keeps the directory and page size and only extends the prefix, e.g. "facts" becomes
	 * "facts-utf8-positions", so the two string files get distinct prefixes.
	 */
	public OlapFactMemMapListConfiguration copyForModifiedUtf8Positions() {
		return new OlapFactMemMapListConfiguration(directory, pageByteCount, filePrefix + "-utf8-positions");
	}

	public OlapFactMemMapListConfiguration copyForModifiedUtf8Values() {
		return new OlapFactMemMapListConfiguration(directory, pageByteCount, filePrefix + "-utf8-values");
	}
}
