/*
 * Tests fact value lists directly: paginated in-memory int, double, float and modified-UTF-8
 * string lists, and memory-mapped int, short and string lists. It checks that reads, ranges and
 * point sets cross page boundaries, that nil markers are skipped by aggregation, lookup, copying
 * between list types, backup round trips, binary search with tie-breakers, and that mapped lists
 * delete their files on cleanup. sum and roundTrip serve every test, and checkStrings runs the
 * same string checks on both string implementations.
 */
package rallemex.iccube.olap.facts;

import rallemex.common.collection.CdPaginatedIntList;
import rallemex.iccube.cleaner.OlapFileCleaner;
import rallemex.iccube.cluster.node.backup.N_BackupContext;
import rallemex.iccube.cluster.node.backup.N_RestoreContext;
import rallemex.iccube.cluster.shared.backup.S_BackupInputStream;
import rallemex.iccube.cluster.shared.backup.S_BackupOutputStream;
import rallemex.iccube.olap.facts.column.aggregator.OlapFactColumnCountExAggregator;
import rallemex.iccube.olap.facts.column.aggregator.OlapFactColumnSumLongAggregator;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.list.IOlapFactIntList;
import rallemex.iccube.olap.facts.column.list.IOlapFactList;
import rallemex.iccube.olap.facts.column.list.IOlapFactModifiedUtf8StringList;
import rallemex.iccube.olap.facts.column.list.IOlapFactShortList;
import rallemex.iccube.olap.facts.column.memlist.OlapFactDoublePaginatedList;
import rallemex.iccube.olap.facts.column.memlist.OlapFactFloatPaginatedList;
import rallemex.iccube.olap.facts.column.memlist.OlapFactIntPaginatedList;
import rallemex.iccube.olap.facts.column.memlist.OlapFactModifiedUtf8StringPaginatedList;
import rallemex.iccube.olap.facts.column.memmaplist.OlapFactIntMemMapList;
import rallemex.iccube.olap.facts.column.memmaplist.OlapFactMemMapListConfiguration;
import rallemex.iccube.olap.facts.column.memmaplist.OlapFactModifiedUtf8StringMemMapList;
import rallemex.iccube.olap.facts.column.memmaplist.OlapFactShortMemMapList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OlapFactListsTest {
    /**
     * With points given, every listed row is aggregated and start and end are ignored; otherwise
     * rows start (inclusive) to end (exclusive) are summed.
     */
    static double sum(IOlapFactList list, int[] points, int start, int end) {
        OlapScalarEntityFactColumn.Aggregator sum = new OlapFactColumnSumLongAggregator();
        if (points != null) {
            list.aggregatePoints(sum, points, points.length);
        } else {
            list.aggregateRange(sum, start, end);
        }
        return sum.asDoubleValue();
    }

    /**
     * Saves the list into memory and restores it into a fresh empty list from the factory, which
     * must match the saved list's configuration.
     */
    static <L extends IOlapFactList> L roundTrip(IOlapFactList list, Supplier<L> factory) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        list.save(new N_BackupContext(), new S_BackupOutputStream(bytes, false));
        L restored = factory.get();
        restored.restore(new N_RestoreContext(), new S_BackupInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return restored;
    }

    @Test
    void intPaginatedList() throws IOException {
        OlapFactIntPaginatedList list = new OlapFactIntPaginatedList(4); // 4 ints a page
        for (int ii = 0; ii < 10; ii++) {
            // Rows hold 0, 10, ..., 90, with the int nil marker at row 6.
            list.add(ii == 6 ? Integer.MIN_VALUE : ii * 10);
        }
        list.setQuick(1, 15);
        // Adding after trimToSize shows the list still grows once its last page has been trimmed.
        list.trimToSize();
        list.add(100);
        assertEquals(11, list.size());
        assertEquals(100, list.getQuick(10));
        assertEquals(5, list.lookup(50, 2));
        // Row 1, the only 10, was overwritten with 15, so 10 is not found.
        assertEquals(-1, list.lookup(10, 2));

        // the nil row 6 is skipped; ranges and points cross pages
        assertEquals(20 + 30 + 40 + 50 + 70, sum(list, null, 2, 8));
        // Rows 1, 5, 6, 10 give 15 + 50 + 100; nil row 6 adds nothing.
        assertEquals(15 + 50 + 100, sum(list, new int[]{1, 5, 6, 10}, 0, 0));
        OlapScalarEntityFactColumn.Aggregator one = new OlapFactColumnSumLongAggregator();
        list.aggregatePoint(one, 6);
        // A single nil point gives an MDX null, not 0.
        assertTrue(one.asScalarEntity().isMdxNull());

        // The target lists use their own page sizes (5 and 4), so copying does not depend on
        // matching pages.
        OlapFactDoublePaginatedList doubles = new OlapFactDoublePaginatedList(5);
        list.copy(doubles);
        OlapFactFloatPaginatedList floats = new OlapFactFloatPaginatedList(4);
        list.copy(floats);
        assertEquals(11, doubles.size());
        assertEquals(100.0, doubles.getQuick(10));
        assertEquals(90f, floats.getQuick(9));

        OlapFactIntPaginatedList restored = roundTrip(list, () -> new OlapFactIntPaginatedList(4));
        for (int ii = 0; ii < list.size(); ii++) {
            assertEquals(list.getQuick(ii), restored.getQuick(ii));
        }
        restored.setNew(17, 7); // grows the pages up to row 17
        // Row 17 lies beyond the 11 restored rows.
        assertEquals(7, restored.getQuick(17));

        // a buffer added after a partly filled page follows its last row
        OlapFactIntPaginatedList added = new OlapFactIntPaginatedList(4);
        added.add(1);
        added.addBuffer(new int[]{2, 3, 4, 5});
        added.add(6);
        for (int ii = 0; ii < 6; ii++) {
            assertEquals(ii + 1, added.getQuick(ii));
        }
    }

    static void checkStrings(IOlapFactModifiedUtf8StringList list) {
        // Covers a duplicate ("b"), case variants, a null and non-ASCII text.
        String[] values = {"b", "A", null, "é€", "b", "a"};
        for (String value : values) {
            list.add(value);
        }
        for (int ii = 0; ii < values.length; ii++) {
            assertEquals(values[ii], list.getQuick(ii));
        }
        // The search starts at row 1, so it skips row 0 and finds the second "b" at row 4.
        assertEquals(4, list.lookup("b", 1));
        assertEquals(-1, list.lookup("c", 0));
        // For these two characters the stored modified UTF-8 bytes equal standard UTF-8, which
        // differs only for NUL and supplementary characters.
        assertArrayEquals("é€".getBytes(java.nio.charset.StandardCharsets.UTF_8), list.getUnderlyingHackValue(3));
        assertNull(list.getUnderlyingHackValue(2));
        // Equal values give equal hashes.
        assertEquals(list.hashCode(0), list.hashCode(4));
        // "a" compares above "A" (uppercase sorts first) and above the null row, so null sorts
        // lowest.
        assertTrue(list.compareToModifiedUtf8("a", 1) > 0 && list.compareToModifiedUtf8("a", 2) > 0);
        assertTrue(list.equalsIgnoreCase(1, "a"));

        // rows in value order: null, A, a, b, b, é€; the tie on "b" is broken by the row id
        CdPaginatedIntList sorted = new CdPaginatedIntList();
        for (int rowId : new int[]{2, 1, 5, 0, 4, 3}) {
            sorted.add(rowId);
        }
        // The tie-break returns 0 only for row 0, so among the two "b" rows the search returns
        // position 3, which holds row 0.
        assertEquals(3, list.binarySearch(sorted, "b", rowId -> Integer.compare(0, rowId)));
        // "Aa" falls between "A" and "a": insertion point 2, returned as -3.
        assertEquals(-3, list.binarySearch(sorted, "Aa", null));
        // One row per case-folded value: null, A, b, é€.
        CdPaginatedIntList sortedIgnoreCase = new CdPaginatedIntList();
        for (int rowId : new int[]{2, 1, 0, 3}) {
            sortedIgnoreCase.add(rowId);
        }
        // "B" matches "b" at position 2 when case is ignored.
        assertEquals(2, list.binarySearchIgnoreCase(sortedIgnoreCase, "B"));

        list.setQuick(0, null);
        OlapScalarEntityFactColumn.Aggregator count = new OlapFactColumnCountExAggregator();
        list.aggregateRange(count, 0, list.size());
        // Rows 0 and 2 are now null, so 4 of 6 rows are counted.
        assertEquals(4, count.asDoubleValue());
    }

    @Test
    void utf8PaginatedList() throws IOException {
        // Two strings a page, so the six values span three pages.
        OlapFactModifiedUtf8StringPaginatedList list = new OlapFactModifiedUtf8StringPaginatedList(2);
        checkStrings(list);
        OlapFactModifiedUtf8StringPaginatedList restored = roundTrip(list, () -> new OlapFactModifiedUtf8StringPaginatedList(2));
        assertEquals("é€", restored.getQuick(3));
        assertNull(restored.getQuick(0));
    }

    @Test
    void memMapLists(@TempDir Path dir) throws IOException {
        OlapFactMemMapListConfiguration conf = new OlapFactMemMapListConfiguration(dir, 16, "test");
        IOlapFactIntList ints = OlapFactIntMemMapList.create(conf); // 4 ints a page
        IOlapFactShortList shorts = OlapFactShortMemMapList.create(conf); // 8 shorts a page
        // Row 6 holds each list's nil marker.
        for (int ii = 0; ii < 10; ii++) {
            ints.add(ii == 6 ? Integer.MIN_VALUE : ii);
            shorts.add(ii == 6 ? Short.MIN_VALUE : (short) ii);
        }
        shorts.setQuick(9, (short) 90);
        // Nil row 6 is skipped: 2 + 3 + 4 + 5 + 7 = 21.
        assertEquals(2 + 3 + 4 + 5 + 7, sum(ints, null, 2, 8));
        // Rows 1, 5, 9 give 1 + 5 + 90; nil row 6 adds nothing.
        assertEquals(1 + 5 + 90, sum(shorts, new int[]{1, 5, 6, 9}, 0, 0));
        assertEquals(9, ints.lookup(9, 5));
        // Ten ints fill 3 pages of 4 and ten shorts fill 2 pages of 8, each page 16 bytes.
        assertEquals(3 * 16 + 2 * 16, ints.sizeOfFiles() + shorts.sizeOfFiles());

        // The restored list maps new files in the same directory, and appending after restore
        // continues at row 10.
        IOlapFactIntList restored = roundTrip(ints, () -> OlapFactIntMemMapList.create(conf));
        restored.add(10);
        assertEquals(11, restored.size());
        assertEquals(Integer.MIN_VALUE, restored.getQuick(6));
        assertEquals(10, restored.getQuick(10));

        OlapFactModifiedUtf8StringMemMapList strings = new OlapFactModifiedUtf8StringMemMapList(conf);
        checkStrings(strings);
        OlapFactModifiedUtf8StringMemMapList restoredStrings = roundTrip(strings, () -> new OlapFactModifiedUtf8StringMemMapList(conf));
        assertEquals("é€", restoredStrings.getQuick(3));

        // Every list, originals and restored copies alike, must release its own files for the
        // directory to end up empty.
        OlapFileCleaner cleaner = new OlapFileCleaner();
        for (IOlapFactList list : new IOlapFactList[]{ints, shorts, restored, strings, restoredStrings}) {
            list.cleanupResources(cleaner);
        }
        try (var files = Files.list(dir)) {
            assertEquals(0, files.count());
        }

        // a null configuration maps default pages in the temporary directory
        IOlapFactShortList defaults = OlapFactShortMemMapList.create(null);
        defaults.add((short) 1);
        // One value already maps a full default page of 1 << 16 bytes.
        assertEquals(1 << 16, defaults.sizeOfFiles());
        defaults.cleanupResources(cleaner);
        assertEquals(0, defaults.sizeOfFiles());
    }
}
