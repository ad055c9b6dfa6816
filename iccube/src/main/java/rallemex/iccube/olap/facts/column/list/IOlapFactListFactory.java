package rallemex.iccube.olap.facts.column.list;

import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

/**
 * Creates the lists fact columns store their values into.
 */
public interface IOlapFactListFactory {
    /**
     * True when the lists are kept in the Java heap rather than in mapped files.
     */
    boolean isInMemory();

    IOlapFactShortList createShortList(OlapScalarEntityFactColumn column);

    IOlapFactIntList createIntList(OlapScalarEntityFactColumn column);

    IOlapFactLongList createLongList(OlapScalarEntityFactColumn column);
}
