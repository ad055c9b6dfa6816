/*
 * Exercises the two N_SparseList layouts, a paginated list and a hash list, through set and get
 * bounds, the hash list's switch to pages, copying, compaction and optimize choosing a layout. A
 * layout change comes back as a new object: as the result of optimize or copyTo, or inside the
 * N_SparseListMutatedException that a set throws.
 */
package rallemex.iccube.cluster.node.facts.sparse;

import rallemex.iccube.cluster.node.backup.N_RestoreContext;
import rallemex.iccube.cluster.node.context.N_CancellingContext;

import org.junit.jupiter.api.Test;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;
import static rallemex.iccube.cluster.node.facts.sparse.N_SparseListBackupHelperTest.in;

class N_SparseListTest {

    @Test
    void setGetWithinSizeMax() throws Exception {
        // Index 2049 was never set and reads null, unlike an index outside 0 to 2999, which
        // throws.
        N_SparseList list = new N_PaginatedSparseList(3000, N_PaginatedSparseList.BITS_1024);
        list.set(2050, new int[]{7});

        assertArrayEquals(new int[]{7}, list.get(2050));
        assertNull(list.get(2049));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.get(3000));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.set(-1, new int[]{1}));
    }

    @Test
    void hashListSwitchesToPagesAt1088Entries() throws Exception {
        N_SparseList list = new N_HashSparseList(100_000);
        for (int i = 0; i < 1087; i++) {
            list.set(i * 7, new int[]{i});
        }
        // The set that would store a 1088th entry throws instead; the exception's target list
        // already holds all 1088 entries, the new one included.
        N_SparseListMutatedException ex = assertThrows(N_SparseListMutatedException.class, () -> list.set(1087 * 7, new int[]{1087}));

        N_PaginatedSparseList to = assertInstanceOf(N_PaginatedSparseList.class, ex.getTo());
        assertEquals(N_PaginatedSparseList.BITS_1024, to.getBits());
        assertEquals(1088, to.getSize());
        for (int i = 0; i < 1088; i++) {
            assertArrayEquals(new int[]{i}, to.get(i * 7));
        }
    }

    @Test
    void copyToKeepsIndexesAcrossEmptyPages() throws Exception {
        N_SparseList list = new N_PaginatedSparseList(5000, N_PaginatedSparseList.BITS_1024);
        list.set(3, new int[]{3});
        list.set(2048 + 5, new int[]{5});

        // With 1024-slot pages, entries 3 and 2053 sit on pages 0 and 2 with page 1 empty, and
        // they keep their indexes in the hash copy.
        N_SparseList copy = list.copyTo(N_CancellingContext.NOOP, new N_HashSparseList(5000));
        assertEquals(2, copy.getSize());
        assertArrayEquals(new int[]{3}, copy.get(3));
        assertArrayEquals(new int[]{5}, copy.get(2053));
    }

    @Test
    void compactTrimsSlotsAndTrailingZeroWords() throws Exception {
        N_SparseList list = new N_PaginatedSparseList(2000, N_PaginatedSparseList.BITS_1024);
        list.set(1, new int[]{1, 0});
        list.set(3, new int[]{5, 0, 0});

        // Compacting without trimming leaves the trailing zero words; with trimming, {1, 0}
        // becomes {1} and {5, 0, 0} becomes {5}.
        list.compact(N_CancellingContext.NOOP, false);
        assertArrayEquals(new int[]{5, 0, 0}, list.get(3));

        list.compact(N_CancellingContext.NOOP, true);
        assertArrayEquals(new int[]{1}, list.get(1));
        assertArrayEquals(new int[]{5}, list.get(3));
        assertNull(list.get(4));
        // a trimmed page is small enough to be kept as it is
        assertSame(list, list.optimize(N_CancellingContext.NOOP, "f", "p"));

        // setting past a trimmed page's end grows it back
        list.set(700, new int[]{7});
        assertArrayEquals(new int[]{7}, list.get(700));
        assertArrayEquals(new int[]{5}, list.get(3));
    }

    @Test
    void optimizeSwitchesToTheCheapestLayout() throws Exception {
        // Two entries out of a size max of 5000 are cheaper as a hash list.
        N_SparseList few = new N_PaginatedSparseList(5000, N_PaginatedSparseList.BITS_1024);
        few.set(10, new int[]{1});
        few.set(4000, new int[]{2});

        N_SparseList hash = assertInstanceOf(N_HashSparseList.class, few.optimize(N_CancellingContext.NOOP, "f", "p"));
        assertArrayEquals(new int[]{1}, hash.get(10));
        assertArrayEquals(new int[]{2}, hash.get(4000));

        // 64 full pages of 32 slots cost more than two pages of 1024; too many entries for a hash
        int[] stream = new int[3 + 64 * (1 + 32 * 2)];
        // Stream layout: size max, bits and page count, then for each page a slot count and, for
        // each slot, a word count of 1 and its word page * 32 + slot, for 3 + 64 * 65 = 4163 ints.
        int pos = 0;
        stream[pos++] = 1_000_000;
        stream[pos++] = N_PaginatedSparseList.BITS_32;
        stream[pos++] = 64;
        for (int page = 0; page < 64; page++) {
            stream[pos++] = 32;
            for (int slot = 0; slot < 32; slot++) {
                stream[pos++] = 1;
                stream[pos++] = page * 32 + slot;
            }
        }
        N_SparseList small = N_PaginatedSparseList.restore(new N_RestoreContext(), in(stream));

        // The 2048 entries, indexes 0 to 2047, move to two 1024-slot pages.
        N_PaginatedSparseList big = assertInstanceOf(N_PaginatedSparseList.class, small.optimize(N_CancellingContext.NOOP, "f", "p"));
        assertEquals(N_PaginatedSparseList.BITS_1024, big.getBits());
        assertEquals(2048, big.getSize());
        assertArrayEquals(new int[]{2047}, big.get(2047));
    }

    @Test
    void optimizeFailureKeepsTheList() throws IOException {
        // a restored page holds index 500 beyond sizeMax 10: copying it into a hash list fails
        int[] stream = new int[3 + 1 + 1024];
        stream[0] = 10;
        stream[1] = N_PaginatedSparseList.BITS_1024;
        stream[2] = 1;
        stream[3] = 1024;
        java.util.Arrays.fill(stream, 4, stream.length, -1);
        // Slot 500 gets a word count of 0, an empty entry rather than -1, so the page holds index
        // 500.
        stream[4 + 500] = 0;
        N_SparseList list = N_PaginatedSparseList.restore(new N_RestoreContext(), in(stream));

        assertSame(list, list.optimize(N_CancellingContext.NOOP, "f", "p"));
    }
}
