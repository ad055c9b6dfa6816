package rallemex.iccube.cluster.node.backup;

import rallemex.iccube.cluster.node.context.N_CancellingContext;

/**
 * A restore run; it is cancelled by interrupting the thread that runs it.
 */
public class N_RestoreContext implements N_CancellingContext
{
   @Override
   public boolean isCancelling()
   {
      // Reads the calling thread's flag, so it must be polled from the thread running the restore.
      return Thread.currentThread().isInterrupted();
   }
}
