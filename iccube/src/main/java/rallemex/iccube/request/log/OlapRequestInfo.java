/*
 * Carries a request's id, chatty flag and verbosity for tracking, and times the request from
 * construction through System.nanoTime.
 */
package rallemex.iccube.request.log;

/**
 * What the request tracker knows of a request; it is timed from its creation.
 */
public class OlapRequestInfo
{
   private final OlapRequestId requestId;

   private final OlapChattyRequest chatty;

   private final OlapRequestVerbosity verbosity;

   private final long startNanos = System.nanoTime();

   public OlapRequestInfo(final OlapRequestId requestId, final OlapChattyRequest chatty, final OlapRequestVerbosity verbosity)
   {
      this.requestId = requestId;
      this.chatty = chatty;
      this.verbosity = verbosity;
   }

   public OlapRequestId getRequestId()
   {
      return requestId;
   }

   public OlapChattyRequest getChatty()
   {
      return chatty;
   }

   public OlapRequestVerbosity getVerbosity()
   {
      return verbosity;
   }

   public long getElapsedMS()
   {
      // Integer division truncates: 1,999,999 elapsed nanoseconds report 1 ms, and anything under
      // a millisecond reports 0.
      return (System.nanoTime() - startNanos) / 1_000_000;
   }
}
