package rallemex.iccube.runtime;

import org.jetbrains.annotations.Nullable;

/**
 * The state of the running server that every request may read.
 */
public class OlapRuntime
{
   @Nullable
   private final String systemAnnouncement;

   public OlapRuntime(@Nullable final String systemAnnouncement)
   {
      // Fixed at construction; changing the announcement means building a new runtime.
      this.systemAnnouncement = systemAnnouncement;
   }

   /**
    * The message the administrators want every client to show; null when there is none.
    */
   @Nullable
   public String getSystemAnnouncement()
   {
      return systemAnnouncement;
   }
}
