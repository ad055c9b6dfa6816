package rallemex.iccube.cluster.shared.backup;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream a backup is written to; in debug mode the writers add checks (e.g. hashes) that the
 * restore verifies.
 */
public class S_BackupOutputStream extends DataOutputStream
{
   private final boolean debug;

   public S_BackupOutputStream(final OutputStream out, final boolean debug)
   {
      super(out);
      this.debug = debug;
   }

   public boolean isDebug()
   {
      return debug;
   }

   /**
    * No count is written, so the reader must already know it, as readInts takes a sized array.
    */
   public void writeInts(final int[] values) throws IOException
   {
      for (int value : values)
      {
         writeInt(value);
      }
   }

   public void writeBytes(final byte[] values) throws IOException
   {
      // Raw bytes with no length prefix, matching readBytes on the input side.
      write(values);
   }
}
