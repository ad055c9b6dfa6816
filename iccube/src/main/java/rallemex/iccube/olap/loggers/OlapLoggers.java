/*
 * Gathers the engine's and server's log4j loggers under fixed dotted names, created once when the
 * class loads. The names form a log4j hierarchy, so settings on icCube or icCube.ai also reach
 * icCube.ai.llm.request and the other loggers below them.
 */
package rallemex.iccube.olap.loggers;

import org.apache.log4j.Logger;

/**
 * The named loggers of the engine and the server.
 */
public abstract class OlapLoggers
{
   /**
    * Static and shared by every caller; log4j returns the same logger for the same name.
    */
   public static final Logger SERVER = Logger.getLogger("icCube.server");
   public static final Logger NOTIFICATION = Logger.getLogger("icCube.notification");
   public static final Logger BUILDER = Logger.getLogger("icCube.builder");
   public static final Logger REQUEST = Logger.getLogger("icCube.request");
   public static final Logger GVI_REQUEST = Logger.getLogger("icCube.gvi.request");
   public static final Logger AI_REQUEST = Logger.getLogger("icCube.ai.request");
   public static final Logger AI_RESPONSE = Logger.getLogger("icCube.ai.response");
   public static final Logger AI_LLM_REQUEST = Logger.getLogger("icCube.ai.llm.request");
   public static final Logger AI_LLM_RESPONSE = Logger.getLogger("icCube.ai.llm.response");
   public static final Logger MCP = Logger.getLogger("icCube.mcp");
   public static final Logger MCP_REQUEST = Logger.getLogger("icCube.mcp.request");
   public static final Logger AUTHENTICATION = Logger.getLogger("icCube.authentication");
   public static final Logger GENERAL = Logger.getLogger("icCube.general");
   public static final Logger PRINT = Logger.getLogger("icCube.print");
   public static final Logger DOC_REPOSITORY = Logger.getLogger("icCube.docs.repository");

   /**
    * What a context's loggers() gives; the loggers are the same for every context.
    */
   public static final OlapLoggers INSTANCE = new OlapLoggers()
   {
   };

   /**
    * An instance method over the static logger, so code that holds an OlapLoggers, such as
    * INSTANCE, reaches the builder logger without naming the field.
    */
   public Logger builder()
   {
      return BUILDER;
   }
}
