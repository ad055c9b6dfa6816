package rallemex.common.exception.programming;

/**
 * Thrown from a branch that the code should never reach.
 */
public class CdShouldNotBeHereProgrammingException extends CdProgrammingException
{
   public CdShouldNotBeHereProgrammingException()
   {
      // The default message marks the failure as internal.
      super("internal error: should not be here");
   }

   public CdShouldNotBeHereProgrammingException(final String message)
   {
      super(message);
   }
}
