package rallemex.iccube.cleaner;

import rallemex.iccube.olap.loggers.OlapLoggers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Deletes the files of fact lists that are no longer used.
 */
public class OlapFileCleaner {
    /**
     * A file that cannot be deleted is logged and left; it is not worth failing the caller.
     */
    public void delete(List<File> files) {
        for (File file : files) {
            try {
                // A file already gone is not an error, and one failed delete does not stop the
                // loop over the others.
                Files.deleteIfExists(file.toPath());
            } catch (IOException ex) {
                OlapLoggers.BUILDER.warn("[file-cleaner] cannot delete " + file, ex);
            }
        }
    }
}
