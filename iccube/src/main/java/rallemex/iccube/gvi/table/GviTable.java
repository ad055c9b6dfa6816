package rallemex.iccube.gvi.table;

import java.util.List;

/**
 * A data table in the GVI JSON form: its columns and its rows (field names are the JSON keys).
 */
public class GviTable
{
   /**
    * The short names cols and rows are the JSON keys, so renaming them changes the output.
    */
   private final List<GviColumnDescription> cols;

   private final List<GviTableRow> rows;

   public GviTable(final List<GviColumnDescription> cols, final List<GviTableRow> rows)
   {
      this.cols = cols;
      this.rows = rows;
   }

   public List<GviColumnDescription> getColumnDescriptions()
   {
      return cols;
   }

   public List<GviTableRow> getRows()
   {
      return rows;
   }
}
