/*
 * Guards a directory by holding an OS file lock on a .lock file inside it, so two processes cannot
 * hold the same lock at the same time. acquire opens the file and takes a non-blocking lock;
 * release drops the lock, closes the file and deletes it. The raFile and lock fields carry the
 * open state between those calls. Registered as a CRaC resource, it gives up the lock before a
 * checkpoint and takes it again after restore.
 */
package rallemex.iccube.common.lock;

import rallemex.iccube.crac.CRaCUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.crac.Context;
import org.crac.Resource;

public class ExclusiveDirectoryLock extends DirectoryLock implements Resource
{
   /**
    * Same value as the base constant, which this one hides; the lock file name comes from this
    * field.
    */
   public static final String LOCK = ".lock";

   /**
    * Canonical path of the lock file, fixed at construction; raFile and lock are null while no
    * lock is held.
    */
   private final File file;
   private RandomAccessFile raFile;
   private FileLock lock;

   public ExclusiveDirectoryLock(final String role,
                                 final File path) throws DirectoryLockException
   {
      super(role);

      try
      {
         // Canonicalizing first makes different spellings of one directory, such as relative paths
         // or symbolic links, map to the same lock file; it is also the source of the IOException
         // caught below.
         file = new File(path.getCanonicalFile(), LOCK);
         lock = null;

         CRaCUtils.register(this, "File Lock [%s]".formatted(file.getAbsolutePath()));
      }
      catch (IOException ex)
      {
         throw new DirectoryLockException("Could not initialize the lock [" + path.getAbsolutePath() + "]", ex);
      }
   }

   public void acquire() throws DirectoryLockException
   {
      // The file is deleted on release, so finding it here means the last holder never released
      // it.
      if (file.exists())
      {
         OlapLoggers.SERVER.warn("[" + role + "] existing lock file [" + file.getAbsolutePath() + "] detected. icCube was not shut down properly.");
      }

      try
      {
         tryLock();
      }
      catch (DirectoryLockException ex)
      {
         // Closes the file opened by tryLock so a failed attempt leaves no handle open.
         closeRandomAccessFile();

         throw ex;
      }
   }

   private void tryLock() throws DirectoryLockException
   {
      try
      {
         raFile = new RandomAccessFile(file, "rw");
         // tryLock does not wait: it returns null when another process holds the lock, and it
         // throws OverlappingFileLockException when this JVM already holds an overlapping lock.
         lock = raFile.getChannel().tryLock();
      }
      catch (IOException ex)
      {
         throw new DirectoryLockException("Unable to create or lock the file [" + file.getAbsolutePath() + "]", ex);
      }
      catch (OverlappingFileLockException ex)
      {
         throw new DirectoryLockException("The file [" + file.getAbsolutePath() + "] is already locked by the current icCube process.");
      }

      if (lock == null)
      {
         throw new DirectoryLockException("The file [" + file.getAbsolutePath() + "] is locked by another icCube process.");
      }
   }

   private void closeRandomAccessFile()
   {
      if (raFile != null)
      {
         try
         {
            raFile.close();
         }
         catch (IOException ex)
         {
            OlapLoggers.SERVER.warn("[" + role + "] unable to close the (random access) file [" + file.getAbsolutePath() + "]", ex);
         }

         raFile = null;
      }
   }

   public void release() throws DirectoryLockException
   {
      if (lock != null)
      {
         try
         {
            // Releases the lock, then closes the channel; an IOException from either is ignored,
            // so the file is still closed and deleted below.
            FileChannel channel = lock.channel();

            lock.release();
            channel.close();
         }
         catch (final IOException ignored)
         {
         }

         lock = null;
         closeRandomAccessFile();
      }

      // Runs even when no lock was held, so release on a lock that was never acquired still tries
      // to delete the file.
      if (!file.delete())
      {
         OlapLoggers.SERVER.warn("[" + role + "] unable to delete the lock file [" + file.getAbsolutePath() + "]");
      }
   }

   @Override
   public void beforeCheckpoint(final Context<? extends Resource> context) throws Exception
   {
      CRaCUtils.LOG.info("[CRaC] File Lock before-checkpoint [%s]".formatted(file.getAbsolutePath()));
      // Released before the checkpoint so the saved image holds no open file or OS lock.
      release();
      CRaCUtils.LOG.info("[CRaC] File Lock before-checkpoint [%s] completed".formatted(file.getAbsolutePath()));
   }

   @Override
   public void afterRestore(final Context<? extends Resource> context) throws Exception
   {
      CRaCUtils.LOG.info("[CRaC] File Lock after-restore [%s]".formatted(file.getAbsolutePath()));
      // Calls tryLock directly, skipping the leftover-file warning that acquire gives.
      tryLock();
      CRaCUtils.LOG.info("[CRaC] File Lock after-restore [%s] completed".formatted(file.getAbsolutePath()));
   }
}
