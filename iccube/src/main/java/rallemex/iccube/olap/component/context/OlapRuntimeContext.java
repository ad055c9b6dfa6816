package rallemex.iccube.olap.component.context;

import rallemex.iccube.runtime.OlapRuntime;

/**
 * What a request sees of the running server.
 */
public class OlapRuntimeContext
{
   private final OlapRuntime runtime;

   /**
    * asRuntimeContext on a request creates a new one each call.
    */
   public OlapRuntimeContext(final OlapRuntime runtime)
   {
      this.runtime = runtime;
   }

   public OlapRuntime getRuntime()
   {
      return runtime;
   }
}
