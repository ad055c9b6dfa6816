/*
 * A checked exception that carries a message and, optionally, the cause.
 */
package rallemex.iccube.common.lock;

public class DirectoryLockException extends Exception
{
   public DirectoryLockException(final String message)
   {
      super(message);
   }

   public DirectoryLockException(final String message, final Throwable cause)
   {
      super(message, cause);
   }
}
