/*
 * Builds the AND of fact bitmaps. An AndTor starts from every row below numberOfRows and narrows
 * with each add, so forEachRow before any add visits all rows.
 */
package rallemex.iccube.olap.index.bitmap.facts;

import java.util.function.IntConsumer;

public final class OlapFactsBitmapAggregation {
    private OlapFactsBitmapAggregation() {
    }

    /**
     * An AND of bitmaps over rows 0 to numberOfRows - 1.
     */
    public static IFactsBitmapAndTor facts_createBitmapAndTor(int numberOfRows) {
        return new AndTor(numberOfRows);
    }

    private static final class AndTor implements IFactsBitmapAndTor {
        // Starts with every row and loses those an added bitmap lacks.
        private OlapFactsBitmap rows;
        /**
         * Set to false by the first add, even if that add removes no row.
         */
        private boolean noAdds = true;

        private AndTor(int numberOfRows) {
            this.rows = OlapFactsBitmapFactory.facts_createBitmapAllOnes(numberOfRows);
        }

        @Override
        public void add(OlapFactsBitmap bitmap) {
            // and() keeps the shorter length; for example, 40 rows ANDed with words [5] leaves
            // only rows 0 and 2.
            rows = rows.and(bitmap);
            noAdds = false;
        }

        @Override
        public boolean noAdds() {
            return noAdds;
        }

        @Override
        public void forEachRow(IntConsumer consumer) {
            rows.forEachRow(consumer);
        }
    }
}
