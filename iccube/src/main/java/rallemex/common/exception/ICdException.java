package rallemex.common.exception;

/**
 * An exception that carries a CdError.
 */
public interface ICdException
{
   /**
    * The error behind this exception, for text in any locale through asMessage.
    */
   CdError getError();
}
