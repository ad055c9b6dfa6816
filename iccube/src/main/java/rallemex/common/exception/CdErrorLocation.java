package rallemex.common.exception;

/**
 * Where an error was found in the text it reports on.
 */
public interface CdErrorLocation
{
   /**
    * The line of the reported text where the error was found.
    */
   int lineNumber();
}
