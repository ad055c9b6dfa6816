package rallemex.iccube.olap.facts;

import rallemex.iccube.olap.entity.dimension.OlapDimension;

import java.util.List;

/**
 * The facts of one measure group: the dimensions its rows are linked to.
 */
public class OlapFactMeasureGroupBaseManager {
    private final List<OlapDimension> dimensions;

    public OlapFactMeasureGroupBaseManager(List<OlapDimension> dimensions) {
        this.dimensions = dimensions;
    }

    /**
     * List.contains compares with equals and scans linearly, so the cost grows with the number of
     * dimensions.
     */
    public boolean containsDimension(OlapDimension dimension) {
        return dimensions.contains(dimension);
    }
}
