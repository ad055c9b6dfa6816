package rallemex.iccube.builder;

import rallemex.iccube.cleaner.OlapFileCleaner;

/**
 * What loading an entity (e.g. a measure group partition) works with.
 */
public class OlapBuilderLoadEntityContext {
    private final OlapFileCleaner fileCleaner;

    public OlapBuilderLoadEntityContext(OlapFileCleaner fileCleaner) {
        this.fileCleaner = fileCleaner;
    }

    /**
     * Deletes the fact-list files that are no longer used.
     */
    public OlapFileCleaner getFileCleaner() {
        return fileCleaner;
    }
}
