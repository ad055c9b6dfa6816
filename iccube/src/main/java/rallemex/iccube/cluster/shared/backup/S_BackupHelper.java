/*
 * A static helper for appending UTF-8 text to a file.
 */
package rallemex.iccube.cluster.shared.backup;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public abstract class S_BackupHelper
{
   public static void appendToFile(final File file, final String text) throws IOException
   {
      // CREATE with APPEND creates a missing file and otherwise writes at its end, keeping the
      // existing content.
      Files.writeString(file.toPath(), text, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
   }
}
