/*
 * Appends floats into heap pages of 2^bits bytes and reads them back by position. A page is
 * allocated when a write first reaches it, and the list never shrinks.
 */
package rallemex.iccube.olap.facts.column.memlist;

import java.util.Arrays;

/**
 * Paginated float list, filled by OlapFactIntPaginatedList.copy; pages of 2^(bits - 2) values.
 */
public class OlapFactFloatPaginatedList {
    private final int bufferItemCountBits;
    private float[][] buffers = new float[0][];
    private int size;

    public OlapFactFloatPaginatedList(int bits) {
        bufferItemCountBits = bits - 2;
    }

    public int size() {
        return size;
    }

    public float getQuick(int offset) {
        // Example with bits 16: 16384 values a page, so offset 20000 reads page 1, index 3616. The
        // offset must be below size.
        return buffers[offset >> bufferItemCountBits][offset & ((1 << bufferItemCountBits) - 1)];
    }

    public void add(float val) {
        int page = size >> bufferItemCountBits;
        if (page == buffers.length) {
            buffers = Arrays.copyOf(buffers, page + 1);
            buffers[page] = new float[1 << bufferItemCountBits];
        }
        buffers[page][size & ((1 << bufferItemCountBits) - 1)] = val;
        size++;
    }
}
