package rallemex.iccube.server.loggers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

/**
 * One logger name and level pair of OlapLoggerLevels; a null level is kept as is.
 */
public class OlapLoggerLevel {
  @Expose
  @SerializedName("logger")
  private final String logger;

  @Expose
  @SerializedName("level")
  @Nullable
  private final String level;

  public OlapLoggerLevel(final String logger, @Nullable final String level) {
    this.logger = logger;
    this.level = level;
  }

  public String getLogger() {
    return this.logger;
  }

}
