package rallemex.iccube.olap.schema;

import rallemex.iccube.cluster.shared.schema.S_SchemaDef;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.cube.OlapCube;

import java.util.Arrays;

/**
 * A schema: its cubes and the definition the cluster knows it by.
 */
public class OlapSchema {
    private final S_SchemaDef clusterSchemaDef;

    public OlapSchema(String name, OlapCube... cubes) {
        this.clusterSchemaDef = new S_SchemaDef(name, Arrays.stream(cubes).map(cube -> cube.getName(OlapNameContext.DEFAULT_VALUES)).toList());
    }

    public S_SchemaDef getClusterSchemaDef() {
        return clusterSchemaDef;
    }
}
