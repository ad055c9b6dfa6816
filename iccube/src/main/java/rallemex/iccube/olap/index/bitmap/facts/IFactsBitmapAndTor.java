package rallemex.iccube.olap.index.bitmap.facts;

/**
 * Selects the rows every added bitmap selects.
 */
public interface IFactsBitmapAndTor extends OlapFactsBitmapVisitor {
    /**
     * Each add can only narrow the rows; the order of adds does not change the result.
     */
    void add(OlapFactsBitmap bitmap);

    /**
     * True when nothing was added: nothing restricts the rows.
     */
    boolean noAdds();
}
