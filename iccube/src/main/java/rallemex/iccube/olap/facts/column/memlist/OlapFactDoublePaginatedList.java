/*
 * Appends doubles into heap pages of 2^bits bytes and reads them back by position. A page is
 * allocated when a write first reaches it, and the list never shrinks.
 */
package rallemex.iccube.olap.facts.column.memlist;

import java.util.Arrays;

/**
 * Paginated double list, filled by OlapFactIntPaginatedList.copy; pages of 2^(bits - 3) values.
 */
public class OlapFactDoublePaginatedList {
    private final int bufferItemCountBits;
    private double[][] buffers = new double[0][];
    private int size;

    public OlapFactDoublePaginatedList(int bits) {
        bufferItemCountBits = bits - 3;
    }

    public int size() {
        return size;
    }

    public double getQuick(int offset) {
        // Example with bits 16: 8192 values a page, so offset 9000 reads page 1, index 808. The
        // offset must be below size.
        return buffers[offset >> bufferItemCountBits][offset & ((1 << bufferItemCountBits) - 1)];
    }

    public void add(double val) {
        int page = size >> bufferItemCountBits;
        if (page == buffers.length) {
            buffers = Arrays.copyOf(buffers, page + 1);
            buffers[page] = new double[1 << bufferItemCountBits];
        }
        buffers[page][size & ((1 << bufferItemCountBits) - 1)] = val;
        size++;
    }
}
