package rallemex.iccube.olap.index.bitmap.facts;

import java.util.function.IntConsumer;

/**
 * Hands on each row a bitmap selects, in increasing order.
 */
public interface OlapFactsBitmapVisitor {
    void forEachRow(IntConsumer rows);
}
