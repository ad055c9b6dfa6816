package rallemex.iccube.olap.component.context;

import rallemex.iccube.runtime.OlapRuntime;

import java.util.Locale;

/**
 * The engine as the server holds it: the locale its messages are written in and its runtime.
 */
public class OlapEngineApplicationContext
{
   private final Locale locale;

   private final OlapRuntime runtime;

   public OlapEngineApplicationContext(final Locale locale, final OlapRuntime runtime)
   {
      this.locale = locale;
      this.runtime = runtime;
   }

   public Locale getLocale()
   {
      return locale;
   }

   public OlapRuntime getRuntime()
   {
      return runtime;
   }
}
