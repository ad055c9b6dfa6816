package rallemex.iccube.olap.cube;

import rallemex.iccube.olap.entity.subcube.OlapSubCubeEntity;
import rallemex.iccube.olap.entity.tuple.OlapTuple;

import java.util.List;

/**
 * The cube a subselect (SELECT ... FROM (SELECT ...)) leaves: the tuples of each of its axes and
 * the subcube they keep; a visual subselect also restricts the totals.
 */
public class OlapSubSelectCube {
    /**
     * True for a visual subselect, which also restricts the totals; false leaves them over the
     * whole cube.
     */
    private final boolean visual;
    /**
     * One list of tuples per axis of the inner SELECT, stored as given and not copied.
     */
    private final List<List<OlapTuple>> definition;
    /**
     * Stored as given and not copied, so later changes by the caller show here.
     */
    private final List<OlapSubCubeEntity> subCubes;

    public OlapSubSelectCube(boolean visual, List<List<OlapTuple>> definition, List<OlapSubCubeEntity> subCubes) {
        this.visual = visual;
        this.definition = definition;
        this.subCubes = subCubes;
    }

    public boolean isVisual() {
        return visual;
    }

    public List<List<OlapTuple>> getDefinition() {
        return definition;
    }

    public List<OlapSubCubeEntity> getSubCubes() {
        return subCubes;
    }

    /**
     * As for the slicer: no member of this model is a lazily built category.
     */
    public void touchCategories() {
    }
}
