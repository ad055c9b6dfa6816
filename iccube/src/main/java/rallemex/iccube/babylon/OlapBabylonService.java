package rallemex.iccube.babylon;

import rallemex.common.exception.CdErrorCode;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Turns error codes into text in one locale, from the bundle named after each code's class.
 */
public class OlapBabylonService
{
   public static final OlapBabylonService ENGLISH = new OlapBabylonService(Locale.ENGLISH);

   private final Locale locale;

   public OlapBabylonService(final Locale locale)
   {
      this.locale = locale;
   }

   /**
    * The code's text with its {0}-style parameters filled; a code without text gives its value and
    * its parameters.
    */
   public String getMessage(final CdErrorCode code, final Serializable... params)
   {
      try
      {
         // The bundle comes from the code's class and this locale; a missing bundle or key throws
         // MissingResourceException, caught below.
         final String pattern = ResourceBundle.getBundle(code.getBundleName(), locale).getString(code.getValue());
         // MessageFormat treats a single quote as an escape, so a text needs '' for a literal
         // quote.
         return new MessageFormat(pattern, locale).format(params);
      }
      catch (MissingResourceException ex)
      {
         // E.g. code FACTS_ADDING_NULL_MARKER with params 1 and "a" gives
         // "FACTS_ADDING_NULL_MARKER [1, a]".
         return params == null || params.length == 0 ? code.getValue() : code.getValue() + " " + Arrays.toString(params);
      }
   }
}
