package rallemex.iccube.request.log;

/**
 * Whether a request is tracked by its end only: a chatty one comes too often for two log lines.
 */
public enum OlapChattyRequest
{
   /**
    * YES drops the start line only; the done line is still logged.
    */
   YES,
   NO
}
