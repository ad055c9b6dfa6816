package rallemex.iccube.olap.schema;

import rallemex.iccube.cluster.shared.schema.S_SchemaDef;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionsPermission;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;

import java.util.List;

/**
 * A schema: its dimensions, its cubes and the definition the cluster knows it by. The
 * permissions stand-in hides nothing, so the permissions given to the getters are not read.
 */
public class OlapSchema {
    private final String name;
    private final List<OlapDimension> dimensions;
    private final List<OlapCube> cubes;
    private final S_SchemaDef clusterSchemaDef;

    /**
     * The lists are kept as given, not copied.
     */
    public OlapSchema(String name, List<OlapDimension> dimensions, List<OlapCube> cubes) {
        this.name = name;
        this.dimensions = dimensions;
        this.cubes = cubes;
        // The cube names are read once, in the default naming context; cubes added to the list
        // later are not in the cluster definition.
        this.clusterSchemaDef = new S_SchemaDef(name, cubes.stream().map(cube -> cube.getName(OlapNameContext.DEFAULT_VALUES)).toList());
    }

    public String getName() {
        return name;
    }

    /**
     * The list itself; changes made through it reach this schema.
     */
    public List<OlapDimension> getDimensions(IOlapDimensionsPermission permission) {
        return dimensions;
    }

    public List<OlapCube> getCubes(IOlapSchemaPermission permission) {
        return cubes;
    }

    public S_SchemaDef getClusterSchemaDef() {
        return clusterSchemaDef;
    }
}
