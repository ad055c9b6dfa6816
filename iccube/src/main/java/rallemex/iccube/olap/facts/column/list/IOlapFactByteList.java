package rallemex.iccube.olap.facts.column.list;

/**
 * Fact list of bytes (e.g. the encoded strings of a string list); it is never aggregated.
 */
public interface IOlapFactByteList extends IOlapFactList {
    /**
     * Reads the byte at a row; a row at or past size() is not a valid input.
     */
    byte getQuick(int offset);

    /**
     * Appends after the last row, so size() grows by one.
     */
    void add(byte val);
}
