package rallemex.iccube.olap.component.context;

import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.runtime.OlapRuntime;

import java.util.Locale;

/**
 * The engine as the server holds it: the locale its messages are written in, its runtime and the
 * engine component with its schemas.
 */
public class OlapEngineApplicationContext
{
   private final Locale locale;

   private final OlapRuntime runtime;

   private final OlapEngineComponent engineComponent;

   /**
    * Requests reach the engine component, runtime and locale only through this object, by way of
    * their session.
    */
   public OlapEngineApplicationContext(final Locale locale, final OlapRuntime runtime, final OlapEngineComponent engineComponent)
   {
      this.locale = locale;
      this.runtime = runtime;
      this.engineComponent = engineComponent;
   }

   public Locale getLocale()
   {
      return locale;
   }

   public OlapRuntime getRuntime()
   {
      return runtime;
   }

   public OlapEngineComponent getOlapEngineComponent()
   {
      return engineComponent;
   }
}
