/*
 * Maps a schema XML file onto private JAXB classes and turns them into an OlapSchema. read
 * unmarshals the file through ServerConfiguration.unmarshal and passes the result to toSchema.
 * toSchema first builds the dimensions with their hierarchies and levels, then builds each cube:
 * for each measure group it resolves the named dimensions, adds them to the cube and creates the
 * group's measures, and only then places the cube's calculated members. A name that cannot be
 * resolved, or a measure whose aggregation did not bind, raises an OlapConfigurationException
 * naming the item and the file. A dimension object is shared by every cube that uses it, while
 * each cube gets its own Measures level.
 */
package rallemex.iccube.server.configuration;

import rallemex.iccube.cluster.shared.schema.S_MeasureRef;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.entity.member.OlapCalculatedMember;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.facts.OlapFactMeasureGroupBaseManager;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.olap.util.CdCaseInsensitiveHashMap;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A schema file (XML, read with JAXB): the schema's dimensions with their hierarchies and levels,
 * and its cubes, each with its measure groups (the dimensions a group uses and its measures with
 * their aggregation) and its calculated members. A cube's dimensions are those its groups use.
 */
@XmlRootElement(name = "schema")
@XmlAccessorType(XmlAccessType.FIELD)
public class SchemaFile {

    @XmlAttribute(name = "name", required = true)
    private String name;

    @XmlElement(name = "dimension")
    private List<Dimension> dimensions = new ArrayList<>();

    @XmlElement(name = "cube")
    private List<Cube> cubes = new ArrayList<>();

    public static OlapSchema read(Path file) throws OlapConfigurationException {
        return ServerConfiguration.unmarshal(SchemaFile.class, file).toSchema(file);
    }

    private OlapSchema toSchema(Path file) throws OlapConfigurationException {
        // Keyed by dimension name; a later dimension under the same key replaces the earlier one,
        // in both the lookups and the schema's dimension list.
        Map<String, OlapDimension> olapDimensions = new CdCaseInsensitiveHashMap<>();
        for (Dimension dimension : dimensions) {
            OlapDimension olapDimension = new OlapDimension(dimension.name);
            for (Hierarchy hierarchy : dimension.hierarchies) {
                OlapHierarchy olapHierarchy = olapDimension.addHierarchy(hierarchy.name);
                for (Level level : hierarchy.levels) {
                    olapHierarchy.addLevel(level.name, null);
                }
            }
            olapDimensions.put(dimension.name, olapDimension);
        }
        List<OlapCube> olapCubes = new ArrayList<>();
        for (Cube cube : cubes) {
            OlapCube olapCube = new OlapCube(cube.name);
            // each cube has its own [Measures]
            OlapLevel measures = new OlapDimension("Measures").addHierarchy("Measures").addLevel("Measures", null);
            for (MeasureGroup group : cube.measureGroups) {
                List<OlapDimension> used = new ArrayList<>();
                // Names are trimmed before lookup, so " Time " finds Time; addDimension is called
                // once for every group that lists the dimension.
                for (String dimensionName : group.dimensions) {
                    OlapDimension dimension = olapDimensions.get(dimensionName.trim());
                    if (dimension == null) {
                        // The first unresolved name stops the whole read; no partial schema is
                        // returned.
                        throw unknown("dimension", dimensionName, file);
                    }
                    used.add(dimension);
                    olapCube.addDimension(dimension);
                }
                List<OlapMeasureMember> groupMeasures = new ArrayList<>();
                for (Measure measure : group.measures) {
                    // JAXB leaves null an aggregation that is no OlapAggregationType
                    if (measure.aggregation == null) {
                        throw unknown("aggregation of the measure", measure.name, file);
                    }
                    // All measures of all groups hang on the cube's single Measures level, each
                    // with an S_MeasureRef built from its own name.
                    groupMeasures.add(new OlapMeasureMember(measures, measure.name, measure.aggregation, new S_MeasureRef(measure.name)));
                }
                // The group's fact manager receives only the dimensions this group listed, in
                // listed order.
                olapCube.addMeasureGroup(group.name, new OlapFactMeasureGroupBaseManager(used), groupMeasures);
            }
            for (CalculatedMember member : cube.calculatedMembers) {
                // Without a dimension the member becomes a calculated measure on the cube's
                // Measures level.
                OlapLevel level = measures;
                if (member.dimension != null) {
                    // a member without parent: on the top level of the dimension's first hierarchy
                    OlapDimension dimension = olapCube.getDimension(member.dimension);
                    // The flatMap takes the first level across all hierarchies, so if the first
                    // hierarchy has no levels, the second hierarchy's first level is used.
                    level = dimension == null ? null : dimension.getHierarchies(null).stream()
                            .flatMap(hierarchy -> hierarchy.getLevels(null).stream()).findFirst().orElse(null);
                    if (level == null) {
                        throw unknown("cube dimension with a level", member.dimension, file);
                    }
                }
                olapCube.getCalcMemberManager().add(new OlapCalculatedMember(level, member.name));
            }
            olapCubes.add(olapCube);
        }
        // Dimensions are copied into an unmodifiable list in the map's iteration order; cubes keep
        // file order.
        return new OlapSchema(name, List.copyOf(olapDimensions.values()), olapCubes);
    }

    /**
     * The arguments are the kind of item, the offending name and the file path, e.g. {"dimension",
     * "Tme", "schemas/sales.xml"}.
     */
    private static OlapConfigurationException unknown(String what, String name, Path file) {
        return new OlapConfigurationException(OlapConfigurationErrorCode.PROPERTY_IS_UNKNOWN, new Serializable[]{what, name, file.toString()});
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    private static class Dimension {
        @XmlAttribute(name = "name", required = true)
        private String name;

        @XmlElement(name = "hierarchy")
        private List<Hierarchy> hierarchies = new ArrayList<>();
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    private static class Hierarchy {
        @XmlAttribute(name = "name", required = true)
        private String name;

        @XmlElement(name = "level")
        private List<Level> levels = new ArrayList<>();
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    private static class Level {
        @XmlAttribute(name = "name", required = true)
        private String name;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    private static class Cube {
        @XmlAttribute(name = "name", required = true)
        private String name;

        @XmlElement(name = "measureGroup")
        private List<MeasureGroup> measureGroups = new ArrayList<>();

        @XmlElement(name = "calculatedMember")
        private List<CalculatedMember> calculatedMembers = new ArrayList<>();
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    private static class MeasureGroup {
        @XmlAttribute(name = "name", required = true)
        private String name;

        /**
         * Each dimension element carries just a dimension name as text, referring to a top-level
         * dimension rather than defining one.
         */
        @XmlElement(name = "dimension")
        private List<String> dimensions = new ArrayList<>();

        @XmlElement(name = "measure")
        private List<Measure> measures = new ArrayList<>();
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    private static class Measure {
        @XmlAttribute(name = "name", required = true)
        private String name;

        @XmlAttribute(name = "aggregation")
        private OlapAggregationType aggregation = OlapAggregationType.SUM;
    }

    /**
     * Without dimension, a calculated measure.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    private static class CalculatedMember {
        @XmlAttribute(name = "name", required = true)
        private String name;

        /**
         * Names a dimension of the enclosing cube; the member is placed on that dimension's first
         * level.
         */
        @XmlAttribute(name = "dimension")
        @Nullable
        private String dimension;
    }
}
