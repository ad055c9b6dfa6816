package rallemex.iccube.olap.index.bitmap;

import java.util.BitSet;

/**
 * A set of small indexes (e.g. the positions of a tuple's members that apply).
 */
public class OlapBitSet extends BitSet {
}
