package rallemex.iccube.olap.index.bitmap.facts;

import java.util.Arrays;
import java.util.function.IntConsumer;

/**
 * The rows of a fact page as a plain bitset: bit r of word r/32 set means row r is in; words past
 * the end (trimmed) are zero.
 */
public class OlapFactsBitmap implements OlapFactsBitmapVisitor {
    private final int[] words;

    /**
     * The words are used as they are, not copied.
     */
    public OlapFactsBitmap(int[] words) {
        this.words = words;
    }

    /**
     * A new bitmap of the rows of this one or the other.
     */
    public OlapFactsBitmap or(OlapFactsBitmap other) {
        // On equal lengths this bitmap's words are taken as the longer.
        int[] longer = words.length >= other.words.length ? words : other.words;
        int[] shorter = longer == words ? other.words : words;
        // Words past the shorter array come from the longer one unchanged.
        int[] result = Arrays.copyOf(longer, longer.length);
        for (int ii = 0; ii < shorter.length; ii++) {
            result[ii] |= shorter[ii];
        }
        return new OlapFactsBitmap(result);
    }

    /**
     * A new bitmap of the rows of this one and the other.
     */
    public OlapFactsBitmap and(OlapFactsBitmap other) {
        // Words past the shorter array are dropped, since the AND is zero there anyway.
        int[] result = Arrays.copyOf(words, Math.min(words.length, other.words.length));
        for (int ii = 0; ii < result.length; ii++) {
            result[ii] &= other.words[ii];
        }
        return new OlapFactsBitmap(result);
    }

    @Override
    public void forEachRow(IntConsumer rows) {
        for (int ii = 0; ii < words.length; ii++) {
            int word = words[ii];
            // word &= word - 1 clears the lowest set bit: word 0b1010 at index 1 yields rows 33
            // then 35.
            while (word != 0) {
                rows.accept(ii * 32 + Integer.numberOfTrailingZeros(word));
                word &= word - 1;
            }
        }
    }
}
