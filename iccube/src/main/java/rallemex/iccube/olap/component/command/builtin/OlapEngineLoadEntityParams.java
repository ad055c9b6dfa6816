package rallemex.iccube.olap.component.command.builtin;

import rallemex.iccube.builder.OlapBuilderContextMode;
import rallemex.iccube.cluster.shared.backup.S_BackupHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a command loading an entity of a schema. They are saved to a file one field a
 * line, each with a short prefix; a subclass adds its own lines after the base ones.
 */
public abstract class OlapEngineLoadEntityParams {
  private String xmlaStatement;
  protected String schemaName;
  private int waitS;
  private int cancelS;

  protected OlapEngineLoadEntityParams() {
  }

  protected OlapEngineLoadEntityParams(String xmlaStatement, String schemaName, int waitS, int cancelS) {
    this.xmlaStatement = xmlaStatement;
    this.schemaName = schemaName;
    this.waitS = waitS;
    this.cancelS = cancelS;
  }

  public abstract String getCommandName();

  public abstract OlapBuilderContextMode getMode();

  public void save(File file) throws IOException {
    // Every line is appended, so the old file is deleted first; otherwise its lines would stay
    // ahead of the new ones.
    Files.deleteIfExists(file.toPath());
    // The statement is XML over several lines: escaped to one line, read back by translateEscapes.
    S_BackupHelper.appendToFile(file, "x:" + this.xmlaStatement.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r") + "\n");
    S_BackupHelper.appendToFile(file, "s:" + this.schemaName + "\n");
    S_BackupHelper.appendToFile(file, "w:" + this.waitS + "\n");
    S_BackupHelper.appendToFile(file, "c:" + this.cancelS + "\n");
    doSave(file);
  }

  protected void doSave(File file) throws IOException {
  }

  public void restore(File file) throws IOException {
    // The lines are copied into an ArrayList because doRestore removes them from the head.
    doRestore(new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)));
  }

  /**
   * Takes this level's lines off the head of the list, leaving the rest to the subclass.
   */
  protected void doRestore(List<String> lines) throws IOException {
    // substring(2) drops the one-letter prefix and its colon. The prefixes are not checked, so the
    // lines must come in the order save wrote them.
    this.xmlaStatement = lines.remove(0).substring(2).translateEscapes();
    this.schemaName = lines.remove(0).substring(2);
    // A non-numeric wait or cancel line throws NumberFormatException.
    this.waitS = Integer.parseInt(lines.remove(0).substring(2));
    this.cancelS = Integer.parseInt(lines.remove(0).substring(2));
  }
}
