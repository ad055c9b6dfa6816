package rallemex.iccube.olap.entity.member;

import rallemex.iccube.cluster.shared.schema.S_MeasureRef;
import rallemex.iccube.olap.entity.level.OlapLevel;

import java.util.Map;

/**
 * A measure: a member, without key, of the level of the Measures dimension; the cluster knows it
 * by its refs.
 */
public class OlapMeasureMember extends OlapMember {
    private final S_MeasureRef[] clusterRefs;

    public OlapMeasureMember(OlapLevel level, String name, S_MeasureRef... clusterRefs) {
        super(level, name, OlapMemberKey.NO_VALUE, Map.of());
        this.clusterRefs = clusterRefs;
    }

    public S_MeasureRef[] getClusterRefs() {
        return clusterRefs;
    }
}
