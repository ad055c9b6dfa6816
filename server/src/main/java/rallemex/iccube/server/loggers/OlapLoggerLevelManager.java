/*
 * Tracks runtime changes to log4j logger levels so they can be listed, reapplied and undone.
 * defaultValues keeps the level a logger had before its first override, and overriddenValues keeps
 * the latest level requested for each name. overrideDefaultLevel fills both maps and pushes the
 * level to log4j through Configurator. applyOverrides pushes the overrides again, and
 * resetToDefaultLevels restores the remembered defaults and forgets the overrides. Every public
 * method touches the maps only while holding the lock on defaultValues, so the _Unsafe helpers
 * must be called only with that lock held.
 */
package rallemex.iccube.server.loggers;

import rallemex.iccube.olap.loggers.OlapLoggers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;
import org.jetbrains.annotations.Nullable;

public class OlapLoggerLevelManager {
  /**
   * Keyed by logger name and written with putIfAbsent, so the first level seen survives later
   * overrides. Lookups use containsKey, not get, so a stored null still counts as a remembered
   * default. This map is also the lock for both maps.
   */
  private final Map<String, Level> defaultValues = new HashMap<>();
  /**
   * Latest level requested per name, possibly null. It is emptied by resetToDefaultLevels.
   */
  private final Map<String, Level> overriddenValues = new HashMap<>();

  public void applyOverrides() {
    // Sets each remembered override again, e.g. once log4j has reloaded its configuration.
    synchronized (this.defaultValues) {
      this.overriddenValues.forEach(Configurator::setLevel);
    }
  }

  /**
   * Snapshots every logger in the root logger's context. If the API is not backed by log4j core,
   * the returned list is empty.
   */
  public List<LoggerLevel> getLoggerLevels() {
    final List<LoggerLevel> infos = new ArrayList<>();

    synchronized (this.defaultValues) {
      final Logger root = LogManager.getRootLogger();

      if (root instanceof org.apache.logging.log4j.core.Logger) {
        final LoggerContext context = ((org.apache.logging.log4j.core.Logger) root).getContext();
        final Collection<org.apache.logging.log4j.core.Logger> loggers = context.getLoggers();
        for (org.apache.logging.log4j.core.Logger logger : loggers) {
          infos.add(this.createLoggerLevel_Unsafe(logger));
        }
      }
    }

    return infos;
  }

  /**
   * hasOverriddenLevel is kept apart from overriddenLevel because an override may be null:
   * overriding with null yields true and null.
   */
  private LoggerLevel createLoggerLevel_Unsafe(final Logger logger) {
    final String name = logger.getName();
    final String defaultLevel = level(this.getDefaultLevel_Unsafe(logger));

    boolean hasOverriddenLevel;
    String overriddenLevel;

    if (this.overriddenValues.containsKey(name)) {
      hasOverriddenLevel = true;
      overriddenLevel = level(this.overriddenValues.get(name));
    } else {
      hasOverriddenLevel = false;
      overriddenLevel = null;
    }

    return new LoggerLevel(name, defaultLevel, hasOverriddenLevel, overriddenLevel);
  }

  @Nullable
  private Level getDefaultLevel_Unsafe(final Logger logger) {
    final String name = logger.getName();
    if (this.defaultValues.containsKey(name)) {
      return this.defaultValues.get(name);
    }

    return logger.getLevel();
  }

  /**
   * Example: logger "a" at INFO is overridden to DEBUG, then to WARN. defaultValues keeps INFO,
   * overriddenValues holds WARN, and the returned snapshot shows INFO as the default and WARN as
   * the override.
   */
  public LoggerLevel overrideDefaultLevel(final Logger logger, @Nullable final Level level) {
    final String name = logger.getName();

    OlapLoggers.GENERAL.info("[LOG4J] overriding default level [" + logger.getName() + ":" + logger.getLevel() + "] to [" + level + "]");

    synchronized (this.defaultValues) {
      // Runs before setLevel so the level recorded is the one in force before this call.
      this.defaultValues.putIfAbsent(name, logger.getLevel());
      this.overriddenValues.put(name, level);
      Configurator.setLevel(logger.getName(), level);
      return this.createLoggerLevel_Unsafe(logger);
    }
  }

  public void resetToDefaultLevels() {
    OlapLoggers.GENERAL.info("[LOG4J] reset default levels");

    synchronized (this.defaultValues) {
      // Restores every logger that was ever overridden. defaultValues is not cleared, so a later
      // override still reports the first original level.
      for (final Map.Entry<String, Level> entry : this.defaultValues.entrySet()) {
        final String name = entry.getKey();
        final Level level = entry.getValue();
        final Logger logger = LogManager.getLogger(name);
        Configurator.setLevel(logger.getName(), level);
      }
      this.overriddenValues.clear();
    }
  }

  @Nullable
  private static String level(@Nullable final Level level) {
    return level != null ? level.toString() : null;
  }

  public static class LoggerLevel {
    public final String name;

    @Nullable
    public final String defaultLevel;

    public final boolean hasOverriddenLevel;

    @Nullable
    public final String overriddenLevel;

    public LoggerLevel(final String name, @Nullable final String defaultLevel, final boolean hasOverriddenLevel, @Nullable final String overriddenLevel) {
      this.name = name;
      this.defaultLevel = defaultLevel;
      this.hasOverriddenLevel = hasOverriddenLevel;
      this.overriddenLevel = overriddenLevel;
    }

  }

}
