/*
 * Checks that load-measure-group command params survive a save to a file and a restore, for both a
 * named and a null measure group: the restored fields match, and saving the restored params again
 * writes exactly the same text.
 */
package rallemex.iccube.olap.component.command.builtin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class OlapEngineLoadMeasureGroupParamsTest
{
   @TempDir
   Path dir;

   @Test
   void saveThenRestoreGivesTheSameParams() throws Exception
   {
      // A null measure group must also round-trip and come back as null.
      for (String measureGroup : new String[]{"Sales", null})
      {
         final File saved = dir.resolve("saved").toFile();
         // The XML body holds a line break and literal backslashes, including a backslash before
         // 'n', so the file format must keep them unchanged.
         new OlapEngineLoadMeasureGroupParams("<Load>\n  <File>C:\\data\\n.csv</File></Load>", "Sales Schema", "Cube", measureGroup, 30, 60).save(saved);

         final OlapEngineLoadMeasureGroupParams restored = new OlapEngineLoadMeasureGroupParams();
         restored.restore(saved);
         assertEquals("LOAD_MEASURE_GROUP", restored.getCommandName());
         assertEquals("Cube", restored.getCubeName());
         assertEquals(measureGroup, restored.getMeasureGroupName());

         final File again = dir.resolve("again").toFile();
         restored.save(again);
         // Byte-for-byte equality shows that restore loses no field that save writes.
         assertEquals(Files.readString(saved.toPath()), Files.readString(again.toPath()));
      }
   }
}
