package rallemex.iccube.olap.index.bitmap.facts.concise;

import java.util.Arrays;

/**
 * The words of a fact bitmap, a plain bitset: bit r of word r/32 set means row r is in.
 */
public class OlapConciseBitmapArrayGuts {
    /**
     * Not final: trimToSize replaces the array.
     */
    private int[] words;

    public OlapConciseBitmapArrayGuts(int[] words) {
        this.words = words;
    }

    /**
     * The array itself, not a copy; arrays handed out before a trim keep their old length.
     */
    public int[] words() {
        return words;
    }

    /**
     * Drops the trailing zero words, which hold no row; says whether any was dropped.
     */
    public boolean trimToSize() {
        int len = words.length;
        while (len > 0 && words[len - 1] == 0) {
            len--;
        }
        if (len == words.length) {
            return false;
        }
        // All-zero words give an empty array.
        words = Arrays.copyOf(words, len);
        return true;
    }
}
