/*
 * Extends fastutil's int-to-object open hash map with a memory estimate, and with a trim that also
 * drops the map's cached views.
 */
package rallemex.iccube.cluster.node.facts.sparse;

import rallemex.common.collection.CdPaginatedIntList;
import rallemex.common.system.CdRamUsageEstimator;
import rallemex.iccube.olap.entity.member.OlapMember;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

@SuppressWarnings("unchecked")
public class N_IntObjectHashMap<V> extends Int2ObjectOpenHashMap<V> {
    /**
     * Shallow size of the map object. It is computed on the first sizeOf call and shared by every
     * instance; -1 means not yet computed.
     */
    private static long SHALLOW_SIZE_OF = -1;

    public long sizeOf(boolean ownedValues) {
        long size = SHALLOW_SIZE_OF != -1 ? SHALLOW_SIZE_OF : (SHALLOW_SIZE_OF = CdRamUsageEstimator.shallowSizeOf(this));
        // Counts the value array itself. Element sizes are added only when ownedValues is true,
        // recursing into nested maps with the same flag and throwing on any value type not listed.
        size += CdRamUsageEstimator.shallowSizeOf(value);

        if (ownedValues) {
            for (V val : values()) {
                if (val instanceof int[] iArr) {
                    size += CdRamUsageEstimator.sizeOf(iArr);
                } else if (val instanceof OlapMember member) {
                    size += member.sizeOf();
                } else if (val instanceof CdPaginatedIntList list) {
                    size += list.sizeOf();
                } else if (val instanceof N_IntObjectHashMap map) {
                    size += map.sizeOf(ownedValues);
                } else if (val != null) {
                    throw new RuntimeException("internal error : unexpected class [" + val.getClass().getName() + "]");
                }
            }
        }
        size += CdRamUsageEstimator.sizeOf(key);
        size += CdRamUsageEstimator.shallowSizeOf(entries);
        size += CdRamUsageEstimator.shallowSizeOf(keys);
        size += CdRamUsageEstimator.shallowSizeOf(values);
        return size;
    }

    @Override
    public boolean trim() {
        super.trim();

        // Releases the lazily created entry, key and value views so they stop holding memory;
        // fastutil creates them again on next access.
        entries = null;
        keys = null;
        values = null;
        return true;
    }
}
