package rallemex.common.exception.programming;

/**
 * A fault in the code itself (an internal error), not in its input.
 */
public class CdProgrammingException extends RuntimeException
{
   /**
    * Unchecked, so callers need not declare it; this form carries no message.
    */
   public CdProgrammingException()
   {
   }

   public CdProgrammingException(final String message)
   {
      super(message);
   }

   public CdProgrammingException(final String message, final Throwable cause)
   {
      super(message, cause);
   }
}
