/*
 * Parameters of the LOAD_MEASURE_GROUP command: the base class holds the statement, the schema and
 * the wait/cancel seconds, and this class adds the cube and an optional measure group name. Both
 * values are saved as text lines appended after the base lines and read back in the same order. A
 * null measure group is written as an empty value and restored as null.
 */
package rallemex.iccube.olap.component.command.builtin;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.OlapBuilderContextMode;
import rallemex.iccube.cluster.shared.backup.S_BackupHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OlapEngineLoadMeasureGroupParams extends OlapEngineLoadEntityParams {
  public static final String COMMAND_NAME = "LOAD_MEASURE_GROUP";

  private String cubeName;
  @Nullable
  private String measureGroupName;

  protected OlapEngineLoadMeasureGroupParams() {
  }

  public OlapEngineLoadMeasureGroupParams(String xmlaStatement, String schemaName, String cubeName, @Nullable String measureGroupName, int waitS, int cancelS) {
    super(xmlaStatement, schemaName, waitS, cancelS);
    this.cubeName = cubeName;
    this.measureGroupName = measureGroupName;
  }

  @Override
  public String getCommandName() {
    return COMMAND_NAME;
  }

  @Override
  public OlapBuilderContextMode getMode() {
    return OlapBuilderContextMode.LOAD_MEASURE_GROUPS;
  }

  public String getCubeName() {
    return this.cubeName;
  }

  @Nullable
  public String getMeasureGroupName() {
    return this.measureGroupName;
  }

  @Override
  protected void doSave(File file) throws IOException {
    super.doSave(file);
    S_BackupHelper.appendToFile(file, "c:" + this.cubeName + "\n");
    // A null name is saved as a bare "mg:" line, so restore always finds two lines here.
    S_BackupHelper.appendToFile(file, "mg:" + ((this.measureGroupName != null) ? this.measureGroupName : "") + "\n");
  }

  @Override
  protected void doRestore(List<String> lines) throws IOException {
    super.doRestore(lines);
    // Must run after super.doRestore has taken its own lines. It strips the two-character "c:" and
    // three-character "mg:" prefixes in the order doSave wrote them.
    this.cubeName = lines.remove(0).substring(2);
    this.measureGroupName = lines.remove(0).substring(3);
    // A blank saved name, including the empty one written for null, comes back as null. For
    // example, "mg:" restores to "", which becomes null.
    if (CdStringUtils.isNullOrBlank(this.measureGroupName))
      this.measureGroupName = null;
  }

  public String asString() {
    String info = "[schema:" + this.schemaName + "] [cube:" + this.cubeName + "]";
    // The measure group tag is added only when a name is set.
    if (this.measureGroupName != null)
      return info + " [measureGroup:" + this.measureGroupName + "]";
    return info;
  }

  @Override
  public String toString() {
    return asString();
  }
}
