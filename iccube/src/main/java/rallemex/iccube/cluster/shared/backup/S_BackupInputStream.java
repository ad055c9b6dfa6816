package rallemex.iccube.cluster.shared.backup;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The stream a backup is read from, in the layout S_BackupOutputStream wrote.
 */
public class S_BackupInputStream extends DataInputStream
{
   public S_BackupInputStream(final InputStream in)
   {
      super(in);
   }

   public void readInts(final int[] values) throws IOException
   {
      // Fills the whole array; a stream that ends early throws EOFException.
      for (int ii = 0; ii < values.length; ii++)
      {
         values[ii] = readInt();
      }
   }

   public void readBytes(final byte[] values) throws IOException
   {
      // readFully either reads every byte or throws EOFException.
      readFully(values);
   }
}
