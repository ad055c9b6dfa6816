package rallemex.iccube.ux.common.validation;

/**
 * Where an error lies in an MDX statement: from line/column to line/column, 1-based.
 */
public class UxMdxRange
{
   private final int fromLine;

   private final int fromColumn;

   private final int toLine;

   private final int toColumn;

   /**
    * Stored as given, unchecked; callers keep them 1-based with the start before the end.
    */
   public UxMdxRange(final int fromLine, final int fromColumn, final int toLine, final int toColumn)
   {
      this.fromLine = fromLine;
      this.fromColumn = fromColumn;
      this.toLine = toLine;
      this.toColumn = toColumn;
   }
}
