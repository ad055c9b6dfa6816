package rallemex.iccube.request.log;

/**
 * The log level at which a request is tracked.
 */
public enum OlapRequestVerbosity
{
   /**
    * Only DEBUG lowers the level; every other value logs at INFO.
    */
   INFO,
   DEBUG
}
