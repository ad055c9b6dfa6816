package rallemex.iccube.request.log;

import rallemex.iccube.olap.loggers.OlapLoggers;

import org.apache.log4j.Level;

/**
 * Logs when requests start and end (with their duration), at the level of their verbosity.
 */
public final class OlapRequestTracker
{
   private OlapRequestTracker()
   {
   }

   /**
    * The tracking info names the request (its id included) for the start line.
    */
   public static void onRequestProcessStarted(final String sessionId, final OlapRequestInfo info, final String trackingInfo)
   {
      // Chatty requests log only their end, which still carries the request id.
      if (info.getChatty() == OlapChattyRequest.NO)
      {
         log(info, "[session:" + sessionId + "] started : " + trackingInfo);
      }
   }

   public static void onRequestProcessDone(final OlapRequestInfo info)
   {
      // Logged for every request, chatty or not; the id ties it to its start line.
      log(info, "[" + info.getRequestId() + "] done in " + info.getElapsedMS() + " ms");
   }

   private static void log(final OlapRequestInfo info, final String message)
   {
      // Any verbosity other than DEBUG logs at INFO.
      OlapLoggers.REQUEST.log(info.getVerbosity() == OlapRequestVerbosity.DEBUG ? Level.DEBUG : Level.INFO, message);
   }
}
