package rallemex.iccube.olap.facts.column.list;

import rallemex.iccube.cleaner.OlapFileCleaner;
import rallemex.iccube.cluster.node.backup.N_BackupContext;
import rallemex.iccube.cluster.node.backup.N_RestoreContext;
import rallemex.iccube.cluster.shared.backup.S_BackupInputStream;
import rallemex.iccube.cluster.shared.backup.S_BackupOutputStream;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

import java.io.IOException;

/**
 * The values of a fact column, kept in pages (in memory or mapped from files).
 */
public interface IOlapFactList {
    /**
     * The count of rows holding values, which can be smaller than the slots of the allocated
     * pages.
     */
    int size();

    boolean isEmpty();

    /**
     * The number of rows per page.
     */
    int getBufferItemCount();

    /**
     * The number of pages held, counting a last page that is only partly used.
     */
    int getBufferCount();

    /**
     * Bytes used in the Java heap.
     */
    long sizeOf();

    /**
     * Bytes used in files.
     */
    long sizeOfFiles();

    /**
     * Shrinks the last page to its used rows; a later add grows the page again.
     */
    void trimToSize();

    void cleanupResources(OlapFileCleaner cleaner);

    /**
     * The aggregate methods skip null values.
     */
    void aggregatePoint(OlapScalarEntityFactColumn.Aggregator aggregator, int rowId);

    /**
     * @param rowIds the rows in its first len items
     */
    void aggregatePoints(OlapScalarEntityFactColumn.Aggregator aggregator, int[] rowIds, int len);

    /**
     * Aggregates the rows from startRowId (inclusive) to endRowId (exclusive).
     */
    void aggregateRange(OlapScalarEntityFactColumn.Aggregator aggregator, int startRowId, int endRowId);

    /**
     * Restore must read back the same layout in the same order as save writes it.
     */
    void save(N_BackupContext context, S_BackupOutputStream out) throws IOException;

    void restore(N_RestoreContext context, S_BackupInputStream in) throws IOException;
}
