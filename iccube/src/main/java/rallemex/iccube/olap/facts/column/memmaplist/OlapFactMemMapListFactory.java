/*
 * Builds the short, int and long memory-mapped lists, all sharing one configuration. A null
 * configuration is passed on unchanged and each list then falls back to the default configuration.
 */
package rallemex.iccube.olap.facts.column.memmaplist;

import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.list.IOlapFactIntList;
import rallemex.iccube.olap.facts.column.list.IOlapFactListFactory;
import rallemex.iccube.olap.facts.column.list.IOlapFactLongList;
import rallemex.iccube.olap.facts.column.list.IOlapFactShortList;

import org.jetbrains.annotations.Nullable;

/**
 * Creates memory-mapped lists, their pages in the configuration's directory.
 */
public class OlapFactMemMapListFactory implements IOlapFactListFactory {
	@Nullable
	private final OlapFactMemMapListConfiguration configuration;

	public OlapFactMemMapListFactory(@Nullable OlapFactMemMapListConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public boolean isInMemory() {
		// The lists keep their values in mapped files, not on the Java heap.
		return false;
	}

	@Override
	public IOlapFactShortList createShortList(OlapScalarEntityFactColumn column) {
		return OlapFactShortMemMapList.create(configuration);
	}

	@Override
	public IOlapFactIntList createIntList(OlapScalarEntityFactColumn column) {
		return OlapFactIntMemMapList.create(configuration);
	}

	@Override
	public IOlapFactLongList createLongList(OlapScalarEntityFactColumn column) {
		return OlapFactLongMemMapList.create(configuration);
	}
}
