/*
 * Tests N_SparseListBackupHelper.restore, which reads a leading int and picks a layout from it: -1
 * and -2 give no list, -3 a paginated list, -4 a hash list and -5 fails, while a positive value is
 * the entry count of a dense layout.
 */
package rallemex.iccube.cluster.node.facts.sparse;

import rallemex.iccube.cluster.node.backup.N_RestoreContext;
import rallemex.iccube.cluster.shared.backup.S_BackupInputStream;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class N_SparseListBackupHelperTest {

    /** The stream holding these ints, as the backup layout writes them. */
    static S_BackupInputStream in(int... values) throws IOException {
        // DataOutputStream writes each int as four big-endian bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int value : values) {
            out.writeInt(value);
        }
        return new S_BackupInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    private static N_SparseList restore(int... values) throws IOException {
        return N_SparseListBackupHelper.restore(new N_RestoreContext(), in(values), "f", "p");
    }

    @Test
    void noList() throws IOException {
        assertNull(restore(-1));
        assertNull(restore(-2));
    }

    @Test
    void typedBackups() throws IOException {
        // paginated: sizeMax, bits, 3 pages: null, 2 slots (null, 2 words), 1 slot (1 word)
        N_SparseList pages = restore(-3, 100, 5, 3, -1, 2, -1, 2, 8, 9, 1, 1, 4);
        assertEquals("page/100/5", pages.getOptimizeInfo());
        assertArrayEquals(new int[]{8, 9}, pages.get(33));
        assertArrayEquals(new int[]{4}, pages.get(64));
        assertEquals(2, pages.getSize());

        // hash: sizeMax, 3 entries: index 7 (1 word), index 8 (absent), index 90 (0 words)
        N_SparseList hash = restore(-4, 100, 3, 7, 1, 6, 8, -1, 90, 0);
        assertEquals("hash/100/2", hash.getOptimizeInfo());
        assertArrayEquals(new int[]{6}, hash.get(7));
        assertArrayEquals(new int[0], hash.get(90));

        assertThrows(RuntimeException.class, () -> restore(-5, 100, 0));
    }

    @Test
    void denseLayoutIsCompactedAndOptimized() throws IOException {
        // Dense layout: the count 2000, then for each index either -1 or a word count followed by
        // that many words; every index except 0 and 1999 is -1.
        int[] stream = new int[1 + 2000 + 3];
        Arrays.fill(stream, -1);
        stream[0] = 2000;
        stream[1] = 2; // index 0: words 1, 0
        stream[2] = 1;
        stream[3] = 0;
        stream[4 + 1999 - 1] = 1; // index 1999: word 3
        stream[4 + 1999] = 3;

        // The trailing zero word of index 0 is trimmed, and two entries out of 2000 end up in a
        // hash list.
        N_SparseList list = restore(stream);
        assertInstanceOf(N_HashSparseList.class, list);
        assertArrayEquals(new int[]{1}, list.get(0));
        assertArrayEquals(new int[]{3}, list.get(1999));
        assertEquals(2, list.getSize());
    }

    @Test
    void cancelling() throws IOException {
        // With the interrupt flag set, the dense restore returns null and the hash restore returns
        // an empty list; Thread.interrupted() clears the flag so later tests run uninterrupted.
        Thread.currentThread().interrupt();
        try {
            assertNull(restore(3, 1, 1, -1, -1));
            assertEquals(0, restore(-4, 100, 1, 7, 1, 6).getSize());
        } finally {
            Thread.interrupted();
        }
    }
}
