package rallemex.iccube.olap.entity.member;

import rallemex.iccube.cluster.shared.schema.S_MeasureRef;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.olap.entity.level.OlapLevel;

import java.util.Map;

/**
 * A measure: a member, without key, of the level of the Measures dimension; the cluster knows it
 * by its refs.
 */
public class OlapMeasureMember extends OlapMember {
    private final OlapAggregationType aggregationType;
    /**
     * The varargs array is kept as passed and returned as is; no refs gives an empty array.
     */
    private final S_MeasureRef[] clusterRefs;

    public OlapMeasureMember(OlapLevel level, String name, OlapAggregationType aggregationType, S_MeasureRef... clusterRefs) {
        // Measures carry the NO_VALUE key and no properties.
        super(level, name, OlapMemberKey.NO_VALUE, Map.of());
        this.aggregationType = aggregationType;
        this.clusterRefs = clusterRefs;
    }

    /**
     * How the measure's facts aggregate along the hierarchies.
     */
    public OlapAggregationType getHierarchyAggregationType() {
        return aggregationType;
    }

    public S_MeasureRef[] getClusterRefs() {
        return clusterRefs;
    }
}
