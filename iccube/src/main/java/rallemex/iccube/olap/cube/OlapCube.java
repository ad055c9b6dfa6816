/*
 * Holds one cube's model: dimensions looked up by name, measure groups each with a fact manager
 * and a measure list, and a calculated-member manager created with the cube. Dimensions and groups
 * are added after construction through the add methods. The getters return the stored map views
 * and lists themselves, and the permission arguments are not read.
 */
package rallemex.iccube.olap.cube;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.cmember.OlapCalculatedMemberManager;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.entity.permissions.IOlapCubePermission;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionsPermission;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import rallemex.iccube.olap.facts.OlapFactMeasureGroupBaseManager;
import rallemex.iccube.olap.util.CdCaseInsensitiveHashMap;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * A cube: the dimensions its statements resolve names against, its measure groups (each with
 * its fact manager and its measures) and its calculated members. The permissions stand-in hides
 * nothing, so the permissions given to the getters are not read.
 */
public class OlapCube {
    private final String name;
    /**
     * Keyed by each dimension's default-context name; adding another dimension under the same key
     * replaces the first.
     */
    private final Map<String, OlapDimension> dimensions = new CdCaseInsensitiveHashMap<>();
    /**
     * This map and the next are both insertion-ordered and filled together by addMeasureGroup, so
     * they share keys and list the groups in the order added.
     */
    private final Map<String, OlapFactMeasureGroupBaseManager> factManagers = new LinkedHashMap<>();
    private final Map<String, List<OlapMeasureMember>> measures = new LinkedHashMap<>();
    private final OlapCalculatedMemberManager calcMemberManager = new OlapCalculatedMemberManager();

    public OlapCube(String name) {
        this.name = name;
    }

    public void addDimension(OlapDimension dimension) {
        dimensions.put(dimension.getName(OlapNameContext.DEFAULT_VALUES), dimension);
    }

    /**
     * A repeated group name overwrites both the fact manager and the measure list, yet the group
     * keeps its first position.
     */
    public void addMeasureGroup(String measureGroupName, OlapFactMeasureGroupBaseManager factManager, List<OlapMeasureMember> groupMeasures) {
        factManagers.put(measureGroupName, factManager);
        measures.put(measureGroupName, groupMeasures);
    }

    public String getName(OlapNameContext nameContext) {
        return name;
    }

    public String getUniqueName(OlapNameContext nameContext) {
        return "[" + name + "]";
    }

    /**
     * The cube the cluster schema knows; a local cube is its own.
     */
    public OlapCube getClusterCube() {
        return this;
    }

    @Nullable
    public OlapDimension getDimension(String name) {
        // Null when no dimension is stored under that name; the MDX check reports such a name as
        // an unknown dimension.
        return dimensions.get(name);
    }

    public Collection<OlapDimension> getDimensions(IOlapDimensionsPermission permission) {
        return dimensions.values();
    }

    public Set<String> getMeasureGroupNames(IOlapCubePermission permission) {
        // The key view of the fact-manager map, in the order the groups were added; the MDX helper
        // walks it to collect measure names.
        return factManagers.keySet();
    }

    public OlapFactMeasureGroupBaseManager getFactManager(String measureGroupName) {
        return factManagers.get(measureGroupName);
    }

    public List<OlapMeasureMember> getMeasuresMembers(IOlapSchemaPermission permission, String measureGroupName) {
        // Null for a group name that was never added, as with getFactManager.
        return measures.get(measureGroupName);
    }

    public OlapCalculatedMemberManager getCalcMemberManager() {
        return calcMemberManager;
    }
}
