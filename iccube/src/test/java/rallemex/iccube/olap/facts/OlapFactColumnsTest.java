/*
 * Tests short and int scalar fact columns: storing values and null facts, merging updates into a
 * row, range and multi-column aggregation, lookup, binary search over a sorted row list, backup
 * round trips and error cases. It then runs the distinct-count transformer, which swaps key
 * columns across fact pages for new columns. The helpers shorts, aggregate, save and restore wrap
 * the construction, aggregator and backup stream APIs that every test repeats.
 */
package rallemex.iccube.olap.facts;

import rallemex.common.collection.CdPaginatedIntList;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.type.DistinctCountOptimType;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.cleaner.OlapFileCleaner;
import rallemex.iccube.cluster.node.backup.N_BackupContext;
import rallemex.iccube.cluster.node.backup.N_RestoreContext;
import rallemex.iccube.cluster.node.context.N_OlapContext;
import rallemex.iccube.cluster.node.facts.N_DistinctCountTransformer;
import rallemex.iccube.cluster.node.facts.N_FactPage;
import rallemex.iccube.cluster.node.facts.sparse.N_SparseList;
import rallemex.iccube.cluster.shared.backup.S_BackupInputStream;
import rallemex.iccube.cluster.shared.backup.S_BackupOutputStream;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.enums.OlapFactRowAggregationType;
import rallemex.iccube.exception.OlapErrorCode;
import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;
import rallemex.iccube.olap.eval.exception.OlapEvaluationException;
import rallemex.iccube.olap.eval.facts.aggregation.multicolumn.OlapFactMultiColumnAggregator;
import rallemex.iccube.olap.facts.column.columns.OlapFactColumnId;
import rallemex.iccube.olap.facts.column.columns.OlapFactColumnsExtraComparator;
import rallemex.iccube.olap.facts.column.columns.OlapIntegerScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.columns.OlapShortScalarEntityFactColumn;
import rallemex.iccube.olap.facts.column.memlist.OlapFactInMemoryListFactory;
import rallemex.iccube.olap.facts.column.memmaplist.OlapFactMemMapListConfiguration;
import rallemex.iccube.olap.facts.column.memmaplist.OlapFactMemMapListFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static java.util.Map.entry;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OlapFactColumnsTest {
    /**
     * Shared in-memory list factory behind every short column built here.
     */
    static final OlapFactInMemoryListFactory MEMORY = new OlapFactInMemoryListFactory(16);

    /**
     * Values arrive as Object; both Short and Integer boxes are accepted, and a null becomes a
     * null fact.
     */
    static OlapShortScalarEntityFactColumn shorts(String name, Object... values) {
        OlapShortScalarEntityFactColumn column = new OlapShortScalarEntityFactColumn(MEMORY, new OlapFactColumnId(name, false), OlapBuilderInputType.SHORT);
        for (Object value : values) {
            column.addNewValue(value);
        }
        return column;
    }

    /**
     * A fresh aggregator is fed rows start (inclusive) to end (exclusive); a range holding only
     * null facts yields a null value.
     */
    static Object aggregate(OlapScalarEntityFactColumn column, OlapAggregationType type, int start, int end) {
        OlapScalarEntityFactColumn.Aggregator aggregator = column.createAggregator(type);
        column.aggregateRange(aggregator, start, end);
        return aggregator.asScalarEntity().asValue();
    }

    static byte[] save(OlapScalarEntityFactColumn column) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        column.save(new N_BackupContext(), new S_BackupOutputStream(bytes, true));
        return bytes.toByteArray();
    }

    static void restore(OlapScalarEntityFactColumn column, byte[] bytes) throws IOException {
        column.restore(new N_RestoreContext(), new S_BackupInputStream(new ByteArrayInputStream(bytes)));
    }

    @Test
    void shortColumn() throws IOException {
        // Rows start as 3, 5, null, 3, 7.
        OlapShortScalarEntityFactColumn qty = shorts("qty", (short) 3, 5, null, (short) 3, 7);
        // SUM merges the new value into the row: 3 + 2 = 5.
        qty.setValueAt(0, 2, OlapFactRowAggregationType.SUM);
        // Merging a null by SUM leaves row 1 at 5.
        qty.setValueAt(1, null, OlapFactRowAggregationType.SUM);
        qty.setValueAt(2, 4, OlapFactRowAggregationType.SUM); // a null row takes the value
        // REPLACE with null turns row 4 (7) into a null fact, giving rows 5, 5, 4, 3, null.
        qty.setValueAt(4, null, OlapFactRowAggregationType.REPLACE);
        assertEquals(List.of(5, 5, 4, 3), List.of(qty.getQuickInteger(0), qty.getQuickInteger(1), qty.getQuickInteger(2), qty.getQuickInteger(3)));
        assertTrue(qty.isNullFact(4));

        // Over the four non-null rows 5, 5, 4, 3: sum 17, average 17 / 4 = 4.25, distinct {3, 4,
        // 5} = 3, squares 25 + 25 + 16 + 9 = 75, count 4 (the null row is skipped); vectors keep
        // row order, sorted order or unique sorted values.
        Map<OlapAggregationType, Object> expected = Map.ofEntries(
                entry(OlapAggregationType.SUM, 17.0), entry(OlapAggregationType.MIN, 3.0), entry(OlapAggregationType.MAX, 5.0),
                entry(OlapAggregationType.AVG_LEAVES, 4.25), entry(OlapAggregationType.DISTINCT_COUNT, 3.0),
                entry(OlapAggregationType.SUM_SQUARE, 75.0), entry(OlapAggregationType.COUNT, 4.0),
                entry(OlapAggregationType.VECTOR, new double[]{5, 5, 4, 3}),
                entry(OlapAggregationType.VECTOR_SORTED, new double[]{3, 4, 5, 5}),
                entry(OlapAggregationType.VECTOR_UNIQUE, new double[]{3, 4, 5}));
        expected.forEach((type, value) -> {
            if (value instanceof double[] vector) {
                assertArrayEquals(vector, (double[]) aggregate(qty, type, 0, 5), type.name());
            } else {
                assertEquals(value, aggregate(qty, type, 0, 5), type.name());
            }
        });
        // Row 4 alone holds only a null fact, so SUM yields null rather than 0.
        assertNull(aggregate(qty, OlapAggregationType.SUM, 4, 5));

        // Two aggregators over the same column in one pass; NO_EMPTY is accepted here even though
        // a single-column aggregator refuses it.
        OlapFactMultiColumnAggregator multi = OlapScalarEntityFactColumn.createMultiColumnAggregator(
                new OlapScalarEntityFactColumn[]{qty, qty}, new OlapAggregationType[]{OlapAggregationType.MAX, OlapAggregationType.NO_EMPTY});
        multi.aggregateRange(new OlapScalarEntityFactColumn[]{qty, qty}, 3, 5);
        OlapScalarEntity[] values = multi.asScalarEntities();
        // Rows 3 and 4 hold 3 and null: MAX is 3.0, and NO_EMPTY is 1.0 because one row is not
        // empty.
        assertEquals(List.of(3.0, 1.0), List.of(values[0].asValue(), values[1].asValue()));

        // The search starts at row 0 and finds 4 at row 2; an Integer key 4 is not matched, so the
        // key must be a Short.
        assertEquals(2, qty.lookup((short) 4, 0));
        assertEquals(-1, qty.lookup(4, 0));

        // rows sorted on (qty, id): 3 (3, 40), 2 (4, 30), 0 (5, 10), 1 (5, 20); the id breaks ties
        OlapShortScalarEntityFactColumn id = shorts("id", 10, 20, 30, 40, 50);
        CdPaginatedIntList sorted = new CdPaginatedIntList();
        for (int rowId : new int[]{3, 2, 0, 1}) {
            sorted.add(rowId);
        }
        OlapScalarEntityFactColumn[] others = {id};
        // Value 5 sits at positions 2 (row 0, id 10) and 3 (row 1, id 20); the extra comparator on
        // the id column with 20 selects position 3.
        assertEquals(3, qty.binarySearch(sorted, (short) 5, new OlapFactColumnsExtraComparator(others, new Object[]{(short) 20})));
        // 6 is above every value, so the insertion point 4 is returned as -(4) - 1 = -5.
        assertEquals(-5, qty.binarySearch(sorted, (short) 6, null));
        // An Integer key yields Integer.MIN_VALUE instead of a position.
        assertEquals(Integer.MIN_VALUE, qty.binarySearch(sorted, 5, null));

        byte[] backup = save(qty);
        // The restore target is an empty column built the same way as the saved one.
        OlapShortScalarEntityFactColumn restored = shorts("qty");
        restore(restored, backup);
        assertEquals(5, restored.size());
        assertEquals((short) 3, restored.getValueAsObject(3));
        // The null fact at row 4 survives the round trip.
        assertTrue(restored.hasNulls() && restored.isNullFact(4));
    }

    @Test
    void columnErrors() throws IOException {
        OlapShortScalarEntityFactColumn qty = shorts("qty", 1, 2);
        // Short.MIN_VALUE is the column's null marker, so it cannot be stored as a value.
        OlapBuilderErrorException marker = assertThrows(OlapBuilderErrorException.class, () -> qty.addNewValue(Short.MIN_VALUE));
        assertSame(OlapBuilderErrorCode.FACTS_ADDING_NULL_MARKER, marker.getError().getCode());
        assertEquals("The fact column [qty] cannot hold the value -32768: it marks a null fact.", marker.getMessage());
        // The rejected value was not appended.
        assertEquals(2, qty.size());

        // A single-column aggregator refuses NO_EMPTY, which only the multi-column aggregator
        // handles.
        OlapEvaluationException unsupported = assertThrows(OlapEvaluationException.class, () -> qty.createAggregator(OlapAggregationType.NO_EMPTY));
        assertSame(OlapErrorCode.AGGREGATE_TYPE_NOT_SUPPORTED, unsupported.getError().getCode());

        byte[] backup = save(qty);
        backup[backup.length - 1] ^= 1; // the last fact: 2 becomes 3
        // Restore detects the changed byte and fails with an unchecked exception.
        RuntimeException corrupted = assertThrows(RuntimeException.class, () -> restore(shorts("qty"), backup));
        assertEquals("internal error: index corrupted", corrupted.getMessage());
    }

    @Test
    void distinctCountTransform(@TempDir Path dir) {
        // Per-column options: REPETITION on customer, NONE on amount.
        DistinctCountOptimType[] optims = {DistinctCountOptimType.REPETITION, DistinctCountOptimType.NONE};
        // Page 1 customers are 500, 700, null, 500; page 2 adds 700 and 900, so the two pages
        // share 700.
        N_FactPage page1 = new N_FactPage(new String[]{"customer", "amount"},
                new OlapScalarEntityFactColumn[]{shorts("customer", 500, 700, null, 500), shorts("amount", 1, 2, 3, 4)}, optims, new N_SparseList[0]);
        N_FactPage page2 = new N_FactPage(new String[]{"customer", "amount"},
                new OlapScalarEntityFactColumn[]{shorts("customer", 700, 900), shorts("amount", 5, 6)}, optims, new N_SparseList[0]);
        // Kept to show the amount column, with option NONE, is not replaced.
        OlapScalarEntityFactColumn amount = page1.getColumn(1);

        // The thread is interrupted before the call, so the transform sees the interrupt and
        // stops.
        Thread.currentThread().interrupt();
        OlapScalarEntityFactColumn customer = page1.getColumn(0);
        N_DistinctCountTransformer.apply(new N_OlapContext(), new OlapFileCleaner(), "sales", List.of(page1, page2));
        // Thread.interrupted() both checks the flag and clears it, so the flag was still set after
        // the cancelled transform, and the next apply runs uninterrupted.
        assertTrue(Thread.interrupted());
        assertSame(customer, page1.getColumn(0)); // a cancelled transform leaves the pages alone

        N_DistinctCountTransformer.apply(new N_OlapContext(), new OlapFileCleaner(), "sales", List.of(page1, page2));
        OlapScalarEntityFactColumn keys1 = page1.getColumn(0);
        OlapScalarEntityFactColumn keys2 = page2.getColumn(0);
        assertInstanceOf(OlapShortScalarEntityFactColumn.class, keys1);
        assertNotSame(customer, keys1);
        assertSame(amount, page1.getColumn(1));
        // Keys are handed out in first-seen order across both pages, starting just above the short
        // null marker: 500 gets -32767, 700 gets -32766 and is reused in page 2, and 900 gets
        // -32765.
        assertEquals(List.of(-32767, -32766, -32767, -32766, -32765),
                List.of(keys1.getQuickInteger(0), keys1.getQuickInteger(1), keys1.getQuickInteger(3), keys2.getQuickInteger(0), keys2.getQuickInteger(1)));
        // A null customer stays a null fact rather than getting a key.
        assertTrue(keys1.isNullFact(2));
        OlapScalarEntityFactColumn.Aggregator distinct = keys1.createAggregator(OlapAggregationType.DISTINCT_COUNT);
        keys1.aggregateRange(distinct, 0, 4);
        keys2.aggregateRange(distinct, 0, 2);
        // One distinct aggregator fed by both pages counts 500, 700 and 900 once each, which works
        // because the pages share their keys.
        assertEquals(3.0, distinct.asDoubleValue());

        // more distinct values than a short holds: an int column, here memory-mapped
        OlapFactMemMapListFactory mapped = new OlapFactMemMapListFactory(new OlapFactMemMapListConfiguration(dir, 1 << 16, "test"));
        OlapIntegerScalarEntityFactColumn values = new OlapIntegerScalarEntityFactColumn(mapped, new OlapFactColumnId("ref", false), OlapBuilderInputType.INTEGER);
        // 70,000 distinct values, more than a short column can key.
        for (int ii = 0; ii < 70_000; ii++) {
            values.addNewValue(ii * 3);
        }
        N_FactPage page = new N_FactPage(new String[]{"ref"}, new OlapScalarEntityFactColumn[]{values}, optims, new N_SparseList[0]);
        N_DistinctCountTransformer.apply(new N_OlapContext(), new OlapFileCleaner(), "refs", List.of(page));
        OlapScalarEntityFactColumn refKeys = page.getColumn(0);
        // The keys stay in an int column because their count exceeds the short range.
        assertInstanceOf(OlapIntegerScalarEntityFactColumn.class, refKeys);
        // Every value is new, so keys follow row order: row 69,999 gets key 69,999.
        assertEquals(69_999, refKeys.getValueAsObject(69_999));
        assertEquals(70_000.0, aggregate(refKeys, OlapAggregationType.DISTINCT_COUNT, 0, 70_000));
        // The file count is widened to long before multiplying by the page size so the product
        // cannot overflow int.
        assertEquals(refKeys.sizeOfFiles(), dir.toFile().listFiles().length * (long) (1 << 16)); // the old pages are deleted
    }
}
