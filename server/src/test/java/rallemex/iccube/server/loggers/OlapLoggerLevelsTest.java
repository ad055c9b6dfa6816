/*
 * Checks the logger level manager and the JSON level list against a live log4j context whose root
 * level is INFO.
 */
package rallemex.iccube.server.loggers;

import java.io.StringReader;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OlapLoggerLevelsTest {

  /**
   * Overriding twice keeps the first default, INFO, and the last level, TRACE. A log4j reconfigure
   * drops the override until applyOverrides sets it again, and resetToDefaultLevels restores INFO
   * and clears the flag.
   */
  @Test
  void overrideSurvivesReloadThroughApplyOverridesThenResets() {
    final OlapLoggerLevelManager manager = new OlapLoggerLevelManager();
    final Logger logger = LogManager.getLogger("test.levels.manager");
    // log4j2.xml of the engine sets the root at INFO
    assertEquals(Level.INFO, logger.getLevel());

    manager.overrideDefaultLevel(logger, Level.DEBUG);
    manager.overrideDefaultLevel(logger, Level.TRACE);
    assertEquals(Level.TRACE, logger.getLevel());
    OlapLoggerLevelManager.LoggerLevel info = find(manager, logger.getName());
    assertEquals("INFO", info.defaultLevel);
    assertTrue(info.hasOverriddenLevel);
    assertEquals("TRACE", info.overriddenLevel);

    ((LoggerContext) LogManager.getContext(false)).reconfigure();
    assertEquals(Level.INFO, logger.getLevel());
    manager.applyOverrides();
    assertEquals(Level.TRACE, logger.getLevel());

    manager.resetToDefaultLevels();
    assertEquals(Level.INFO, logger.getLevel());
    info = find(manager, logger.getName());
    assertFalse(info.hasOverriddenLevel);
    assertEquals("INFO", info.defaultLevel);
  }

  @Test
  void updateMatchesNameIgnoringCaseAndGoesToJsonAndBack() {
    // The stored name Test.Levels is matched by test.levels ignoring case and rewritten to the
    // logger's own name with DEBUG. A null level adds test.other as an entry with no level field.
    final OlapLoggerLevels levels = OlapLoggerLevels.fromJson(new StringReader("{\"loggers\":[{\"logger\":\"Test.Levels\",\"level\":\"INFO\"}]}"));
    levels.update(LogManager.getLogger("test.levels"), Level.DEBUG);
    levels.update(LogManager.getLogger("test.other"), null);
    assertEquals("{\"loggers\":[{\"logger\":\"test.levels\",\"level\":\"DEBUG\"},{\"logger\":\"test.other\"}]}", OlapLoggerLevels.asJson(levels));
  }

  /**
   * Fails through orElseThrow if the manager does not list the named logger.
   */
  private static OlapLoggerLevelManager.LoggerLevel find(OlapLoggerLevelManager manager, String name) {
    return manager.getLoggerLevels().stream().filter(l -> l.name.equals(name)).findFirst().orElseThrow();
  }
}
