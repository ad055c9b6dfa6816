package rallemex.iccube.crac;

import org.apache.log4j.Logger;
import org.crac.Core;
import org.crac.Resource;

/**
 * Registers resources with the global CRaC context, which calls them before a checkpoint and after
 * a restore.
 */
public abstract class CRaCUtils
{
   public static final Logger LOG = Logger.getLogger("icCube.crac");

   public static void register(final Resource resource, final String name)
   {
      Core.getGlobalContext().register(resource);
      // The name is used only in this log line and is not passed to CRaC.
      LOG.debug("[CRaC] registered " + name);
   }
}
