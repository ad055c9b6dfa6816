/*
 * No-op lock: acquire and release do nothing, letting callers skip locking through the same
 * interface.
 */
package rallemex.iccube.common.lock;

public class NoneDirectoryLock extends DirectoryLock
{
   public NoneDirectoryLock(final String role)
   {
      super(role);
   }

   public void acquire() throws DirectoryLockException
   {
   }

   public void release() throws DirectoryLockException
   {
   }
}
