package rallemex.iccube.olap.facts.column.memlist;

import rallemex.iccube.cleaner.OlapFileCleaner;
import rallemex.iccube.olap.facts.column.list.IOlapFactList;

/**
 * Fact list held in the Java heap.
 */
public abstract class OlapFactPaginatedList implements IOlapFactList {
    /**
     * Nothing to release: the garbage collector frees the pages.
     */
    @Override
    public void cleanupResources(OlapFileCleaner cleaner) {
    }
}
