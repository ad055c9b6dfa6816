package rallemex.iccube.olap.facts.column.memmaplist;

import rallemex.iccube.olap.facts.column.list.IOlapFactList;

/**
 * Fact list held in files mapped into memory, outside the Java heap.
 */
public abstract class OlapFactMemMapList implements IOlapFactList {
}
