/*
 * Builds the starting bitmaps of the fact indexes.
 */
package rallemex.iccube.olap.index.bitmap.facts;

import java.util.Arrays;

public final class OlapFactsBitmapFactory {
    private OlapFactsBitmapFactory() {
    }

    /**
     * Selects rows 0 to numberOfRows - 1.
     */
    public static OlapFactsBitmap facts_createBitmapAllOnes(int numberOfRows) {
        int[] words = new int[(numberOfRows + 31) / 32];
        Arrays.fill(words, -1);
        if (numberOfRows % 32 != 0) {
            // For 40 rows there are two words; the last is set to (1 << 8) - 1 = 255, which keeps
            // rows 32 to 39 and leaves the bits past the end zero.
            words[words.length - 1] = (1 << (numberOfRows % 32)) - 1;
        }
        return new OlapFactsBitmap(words);
    }
}
