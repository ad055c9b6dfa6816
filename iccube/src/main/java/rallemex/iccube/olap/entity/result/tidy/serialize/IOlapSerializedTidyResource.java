package rallemex.iccube.olap.entity.result.tidy.serialize;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A result already serialized as JSON (e.g. in a file), written to a reply without loading it.
 */
public interface IOlapSerializedTidyResource
{
   /**
    * Must come before release, which frees what this reads from.
    */
   void write(OutputStream out) throws IOException;

   /**
    * Frees what holds the JSON once the reply is written.
    */
   void release();
}
