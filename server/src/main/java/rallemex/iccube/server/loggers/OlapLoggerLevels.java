/*
 * Holds a list of logger name and level pairs that maps to and from JSON under the key "loggers".
 * update replaces the entry whose name matches case-insensitively, or appends a new one. fromJson
 * reads with a default Gson, while asJson writes only fields marked @Expose.
 */
package rallemex.iccube.server.loggers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class OlapLoggerLevels {
  @Expose
  @SerializedName("loggers")
  private final List<OlapLoggerLevel> loggers;

  /**
   * Gson uses this constructor, so input without a "loggers" key leaves an empty list rather than
   * null.
   */
  public OlapLoggerLevels() {
    this(new ArrayList<OlapLoggerLevel>());
  }

  public OlapLoggerLevels(final List<OlapLoggerLevel> loggers) {
    this.loggers = loggers;
  }

  public List<OlapLoggerLevel> getLoggers() {
    return this.loggers;
  }

  public void update(final Logger logger, @Nullable final Level level) {
    final String name = logger.getName();
    // A null level is stored as a null string rather than as text.
    final OlapLoggerLevel newLogger = new OlapLoggerLevel(name, level != null ? level.toString() : null);

    for (int ii = 0; ii < this.loggers.size(); ii++) {
      final OlapLoggerLevel loggerLevel = this.loggers.get(ii);
      // Only the first case-insensitive match is replaced. The new entry takes the logger's own
      // casing, so "ROOT" stored earlier becomes "root" after update with a logger named "root".
      if (loggerLevel.getLogger().equalsIgnoreCase(name)) {
        this.loggers.set(ii, newLogger);
        return;
      }
    }

    this.loggers.add(newLogger);
  }

  public static OlapLoggerLevels fromJson(final Reader json) {
    final Gson gson = new Gson();
    // Gson returns null when the reader holds no JSON at all, so callers may receive null.
    return gson.fromJson(json, OlapLoggerLevels.class);
  }

  public static String asJson(final OlapLoggerLevels levels) {
    final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    return gson.toJson(levels);
  }

}
