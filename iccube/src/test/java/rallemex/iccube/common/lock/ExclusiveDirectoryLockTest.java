/*
 * Tests ExclusiveDirectoryLock on a temporary directory. Acquire creates the DirectoryLock.LOCK
 * file and refuses a second lock in the same process, the CRaC checkpoint and restore hooks drop
 * and retake it, and release deletes the file. A leftover file does not block acquiring, while a
 * lock held by a child JVM is refused with a different message.
 */
package rallemex.iccube.common.lock;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ExclusiveDirectoryLockTest
{
   @TempDir
   Path dir;

   @Test
   void acquireLocksOnceAndReleaseDeletes() throws Exception
   {
      final ExclusiveDirectoryLock lock = new ExclusiveDirectoryLock("test", dir.toFile());
      lock.acquire();
      assertTrue(Files.exists(dir.resolve(DirectoryLock.LOCK)));

      final DirectoryLockException ex = assertThrows(DirectoryLockException.class,
            () -> new ExclusiveDirectoryLock("other", dir.toFile()).acquire());
      assertTrue(ex.getMessage().contains("already locked by the current"), ex.getMessage());

      // the CRaC hooks drop the lock and take it again
      lock.beforeCheckpoint(null);
      assertFalse(Files.exists(dir.resolve(DirectoryLock.LOCK)));
      lock.afterRestore(null);
      assertTrue(Files.exists(dir.resolve(DirectoryLock.LOCK)));

      lock.release();
      assertFalse(Files.exists(dir.resolve(DirectoryLock.LOCK)));
   }

   @Test
   void leftoverFileIsNoObstacle() throws Exception
   {
      // A lock file left behind with no holder still lets acquire succeed, so the lock is not the
      // mere existence of the file.
      Files.createFile(dir.resolve(DirectoryLock.LOCK));
      final ExclusiveDirectoryLock lock = new ExclusiveDirectoryLock("test", dir.toFile());
      lock.acquire();
      lock.release();
      assertFalse(Files.exists(dir.resolve(DirectoryLock.LOCK)));
   }

   @Test
   void anotherProcessHoldsTheLock() throws Exception
   {
      // Starts a JVM with this process's java command and class path, running Holder on the same
      // directory.
      final Process child = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(),
            "-cp", System.getProperty("java.class.path"), Holder.class.getName(), dir.toString()).start();
      try
      {
         final BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream()));
         String line;
         // Reads until the child prints locked; if the child ends first, line is null and the
         // assertion below fails instead of the test hanging.
         while ((line = out.readLine()) != null && !line.equals("locked"))
         {
         }
         assertEquals("locked", line);
         final DirectoryLockException ex = assertThrows(DirectoryLockException.class,
               () -> new ExclusiveDirectoryLock("test", dir.toFile()).acquire());
         assertTrue(ex.getMessage().contains("locked by another"), ex.getMessage());
      }
      finally
      {
         // The child sleeps a minute, so it is destroyed rather than awaited.
         child.destroy();
      }
   }

   /**
    * Run in a child process: holds the lock until killed.
    */
   public static class Holder
   {
      public static void main(final String[] args) throws Exception
      {
         new ExclusiveDirectoryLock("holder", new File(args[0])).acquire();
         System.out.println("locked");
         System.out.flush();
         Thread.sleep(60_000);
      }
   }
}
