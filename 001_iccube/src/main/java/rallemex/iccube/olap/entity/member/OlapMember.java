package rallemex.iccube.olap.entity.member;

import rallemex.common.system.CdRamUsageEstimator;

/**
 * Placeholder holding only the footprint estimate the sparse lists' maps call; the entity-model
 * issue writes the real member class.
 */
public class OlapMember {
    public long sizeOf() {
        return CdRamUsageEstimator.shallowSizeOf(this);
    }
}
