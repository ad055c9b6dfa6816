package rallemex.iccube.gvi.table;

/**
 * One column of a GviTable: its id, its label and its value type (e.g. string, number).
 */
public class GviColumnDescription
{
   private final String id;

   private final String label;

   private final String type;

   /**
    * The three values are stored as given; the type is not checked against any list.
    */
   public GviColumnDescription(final String id, final String label, final String type)
   {
      this.id = id;
      this.label = label;
      this.type = type;
   }
}
