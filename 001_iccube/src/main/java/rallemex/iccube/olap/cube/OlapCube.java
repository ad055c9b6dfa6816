package rallemex.iccube.olap.cube;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.util.CdCaseInsensitiveHashMap;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A cube: the dimensions its statements resolve names against.
 */
public class OlapCube {
    private final String name;
    private final Map<String, OlapDimension> dimensions = new CdCaseInsensitiveHashMap<>();

    public OlapCube(String name) {
        this.name = name;
    }

    public void addDimension(OlapDimension dimension) {
        dimensions.put(dimension.getName(OlapNameContext.DEFAULT_VALUES), dimension);
    }

    public String getName(OlapNameContext nameContext) {
        return name;
    }

    /**
     * The cube the cluster schema knows; a local cube is its own.
     */
    public OlapCube getClusterCube() {
        return this;
    }

    @Nullable
    public OlapDimension getDimension(String name) {
        return dimensions.get(name);
    }
}
