/*
 * Builds a tool response describing one OLAP schema as nested records: shared dimensions with
 * their hierarchies and levels, and cubes with measure groups, measures and calculated members.
 * create walks the schema once, asking a permission object at each step so only entities visible
 * to the request are listed. Every display and unique name is resolved through one naming context
 * taken from the schema-wide dimension permissions. payload exposes the name and the two lists as
 * a map.
 */
package rallemex.iccube.server.request.processor.mcp.response;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.entity.cmember.OlapCalculatedMemberManager;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.permissions.IOlapCubePermission;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionPermission;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionsPermission;
import rallemex.iccube.olap.entity.permissions.IOlapHierarchyPermission;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import rallemex.iccube.olap.facts.OlapFactMeasureGroupBaseManager;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.server.request.processor.mcp.MCPToolResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class MCPToolSchemaDefinition implements MCPToolResponse {

  private final String name;
  private final List<Dimension> dimensions;
  private final List<Cube> cubes;

  private MCPToolSchemaDefinition(
      String name
  ) {
    this.name = name;
    this.dimensions = Collections.emptyList();
    this.cubes = Collections.emptyList();
  }

  private MCPToolSchemaDefinition(
      String name,
      List<Dimension> dimensions,
      List<Cube> cubes
  ) {
    this.name = name;
    this.dimensions = dimensions;
    this.cubes = cubes;
  }

  @Override
  public Object payload() {
    // Map.of rejects null values, so name must be non-null; with no schema the map still holds
    // both keys, mapped to empty lists.
    return Map.of(
        "name", name,
        "dimensions", dimensions,
        "cubes", cubes
    );
  }

  public static MCPToolSchemaDefinition create(
      OlapEngineRequestContext context,
      String name,
      @Nullable OlapSchema schema
  ) {
    // A missing schema gives a response with the name alone and empty dimension and cube lists.
    if (schema == null) {
      return new MCPToolSchemaDefinition(name);
    }
    // Schema permissions are the root of every later filter: the null argument below gives the
    // schema-wide dimension view, and the same naming context is reused for the cube section.
    IOlapSchemaPermission perms = context.getSchemasPermissions().getSchemaPermissions(context, schema, true);
    IOlapDimensionsPermission dimensionsPerms = perms.getDimensionsPermissions(null);
    OlapNameContext namingContext = dimensionsPerms.getNamingContext(context.getNameContext());
    List<Dimension> dimensions = new ArrayList<>();
    // Each level of nesting filters with the permission object of its parent, so a hidden
    // dimension also hides its hierarchies and levels.
    for (OlapDimension dimension : schema.getDimensions(dimensionsPerms)) {
      List<Hierarchy> hierarchies = new ArrayList<>();
      IOlapDimensionPermission dimensionPerms = dimensionsPerms.getDimensionPermissions(dimension);
      for (OlapHierarchy hierarchy : dimension.getHierarchies(dimensionPerms)) {
        IOlapHierarchyPermission hierarchyPerms = dimensionPerms.getHierarchyPermission(hierarchy);
        List<Level> levels = new ArrayList<>();
        for (OlapLevel level : hierarchy.getLevels(hierarchyPerms)) {
          levels.add(new Level(level.getName(namingContext), level.getUniqueName(namingContext)));
        }
        hierarchies.add(new Hierarchy(hierarchy.getName(namingContext), hierarchy.getUniqueName(namingContext), levels));
      }
      dimensions.add(new Dimension(dimension.getName(namingContext), dimension.getUniqueName(namingContext), hierarchies));
    }
    List<Cube> cubes = new ArrayList<>();
    for (OlapCube cube : schema.getCubes(perms)) {
      List<MeasureGroup> measureGroups = new ArrayList<>();
      IOlapCubePermission cubePerms = perms.getCubePermissions(cube);
      // Cube dimensions use the cube-specific dimension permissions, unlike the schema-level list
      // built above.
      IOlapDimensionsPermission cubeDimensionsPerms = perms.getDimensionsPermissions(cube);
      Set<String> measureGroupNames = cube.getMeasureGroupNames(cubePerms);
      // Measure group names are used as given and are not passed through the naming context.
      for (String measureGroupName : measureGroupNames) {
        List<String> dimensionNames = new ArrayList<>();
        List<Measure> measures = new ArrayList<>();
        OlapFactMeasureGroupBaseManager factManager = cube.getFactManager(measureGroupName);
        // A measure group lists only the visible cube dimensions its fact manager contains; for
        // example a cube with dimensions Time and Product whose group holds only Time facts lists
        // just "Time".
        for (OlapDimension dimension : cube.getDimensions(cubeDimensionsPerms)) {
          if (factManager.containsDimension(dimension)) {
            dimensionNames.add(dimension.getName(namingContext));
          }
        }
        for (OlapMeasureMember measure : cube.getMeasuresMembers(perms, measureGroupName)) {
          // The aggregation is the enum constant name of the hierarchy aggregation type.
          measures.add(new Measure(measure.getName(namingContext), measure.getUniqueName(namingContext), measure.getHierarchyAggregationType().name()));
        }
        measureGroups.add(new MeasureGroup(measureGroupName, dimensionNames, measures));
      }
      List<CalcMember> calcMembers = new ArrayList<>();
      OlapCalculatedMemberManager calcMemberManager = cube.getCalcMemberManager();
      // Calculated members are filtered by the member filter of the cube's dimension permissions,
      // and is_measure tells measure members apart from the others.
      for (OlapMember calcMember : calcMemberManager.getVisibleCalculatedMembers(cubeDimensionsPerms.getMemberFilter())) {
        calcMembers.add(new CalcMember(calcMember.getName(namingContext), calcMember.getUniqueName(namingContext), calcMember.isMeasure()));
      }
      cubes.add(new Cube(cube.getName(namingContext), cube.getUniqueName(namingContext), measureGroups, calcMembers));
    }
    return new MCPToolSchemaDefinition(name, dimensions, cubes);
  }

  private record Dimension(
      String name,
      String unique_name,
      List<Hierarchy> hierarchies
  ) {
  }

  // The level component holds the full list of levels of the hierarchy, in the order the
  // permissioned getLevels call returns them.
  private record Hierarchy(
      String name,
      String unique_name,
      List<Level> level
  ) {
  }

  private record Level(
      String name,
      String unique_name
  ) {
  }

  private record Cube(
      String name,
      String unique_name,
      List<MeasureGroup> measure_groups,
      List<CalcMember> calculated_members
  ) {
  }

  private record MeasureGroup(
      String name,
      List<String> dimension_names,
      List<Measure> measures
  ) {
  }

  private record Measure(
      String name,
      String unique_name,
      String aggregation
  ) {
  }

  private record CalcMember(
      String name,
      String unique_name,
      boolean is_measure
  ) {
  }
}
