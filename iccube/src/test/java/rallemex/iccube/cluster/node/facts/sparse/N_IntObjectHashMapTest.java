/*
 * Checks that N_IntObjectHashMap.sizeOf(true) adds the sizes of its owned values (int arrays,
 * paginated int lists and nested maps, with null adding nothing) to its own footprint, and that a
 * String value makes it throw a RuntimeException.
 */
package rallemex.iccube.cluster.node.facts.sparse;

import rallemex.common.collection.CdPaginatedIntList;
import rallemex.common.system.CdRamUsageEstimator;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class N_IntObjectHashMapTest {

    @Test
    void sizeOfAddsOwnedValues() {
        N_IntObjectHashMap<Object> nested = new N_IntObjectHashMap<>();
        nested.put(1, new int[100]);
        CdPaginatedIntList ints = new CdPaginatedIntList();
        ints.add(5);

        N_IntObjectHashMap<Object> map = new N_IntObjectHashMap<>();
        map.put(1, new int[10]);
        map.put(2, ints);
        map.put(3, nested);
        map.put(4, null);

        long owned = CdRamUsageEstimator.sizeOf(new int[10]) + ints.sizeOf() + nested.sizeOf(true);
        // measured first: going through the values builds the map's values view, counted after
        long withOwned = map.sizeOf(true);
        assertEquals(map.sizeOf(false) + owned, withOwned);
        // The nested map's 100-int array adds at least 400 bytes of ints.
        assertTrue(nested.sizeOf(true) > nested.sizeOf(false) + 400);

        map.put(5, "other");
        assertThrows(RuntimeException.class, () -> map.sizeOf(true));
    }
}
