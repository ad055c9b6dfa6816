package rallemex.iccube.cluster.node.backup;

import rallemex.iccube.cluster.node.context.N_CancellingContext;

/**
 * A backup run; it is cancelled by interrupting the thread that runs it.
 */
public class N_BackupContext implements N_CancellingContext
{
   @Override
   public boolean isCancelling()
   {
      // isInterrupted does not clear the flag, so repeated polling keeps seeing the cancellation.
      return Thread.currentThread().isInterrupted();
   }
}
