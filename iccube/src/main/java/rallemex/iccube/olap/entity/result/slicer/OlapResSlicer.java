package rallemex.iccube.olap.entity.result.slicer;

import rallemex.iccube.olap.entity.tuple.OlapTuple;

import java.util.List;

/**
 * The evaluated slicer (WHERE clause) of a statement: its tuples.
 */
public class OlapResSlicer {
    /**
     * Stored as given, not copied, so the caller must not change the list afterward.
     */
    private final List<OlapTuple> tuples;

    public OlapResSlicer(List<OlapTuple> tuples) {
        this.tuples = tuples;
    }

    public List<OlapTuple> getTuples() {
        return tuples;
    }

    /**
     * No member of this model is a lazily built category, so there is nothing to build before the
     * cluster subcube reads the tuples.
     */
    public void touchCategories() {
    }
}
