package rallemex.iccube.gvi.table;

import java.io.Serializable;
import java.util.List;

/**
 * One row of a GviTable: a value per column, in column order.
 */
public class GviTableRow
{
   /**
    * The key c is what the GVI row form expects; renaming it changes the output.
    */
   private final List<Serializable> c;

   public GviTableRow(final List<Serializable> values)
   {
      this.c = values;
   }
}
