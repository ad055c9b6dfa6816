package rallemex.iccube.request.log;

import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.Nullable;

/**
 * Numbers the requests so that their log lines can be told apart.
 */
public final class OlapRequestId
{
   /**
    * Shared by all threads; incrementAndGet keeps ids unique, the first being 1.
    */
   private static final AtomicLong NEXT = new AtomicLong();

   private final long id;

   private OlapRequestId(final long id)
   {
      this.id = id;
   }

   /**
    * The id of the request the calling thread serves: the given one, else a new one.
    */
   public static OlapRequestId getThreadRequestId(@Nullable final OlapRequestId current)
   {
      return current != null ? current : new OlapRequestId(NEXT.incrementAndGet());
   }

   /**
    * A new id; ids are flat, so the parent request, when there is one, is not kept in it.
    */
   public static OlapRequestId next(@Nullable final OlapRequestId parent)
   {
      // The parent is ignored: a child gets a fresh number, like any new request.
      return new OlapRequestId(NEXT.incrementAndGet());
   }

   @Override
   public String toString()
   {
      // Printed as R and the number, e.g. R42.
      return "R" + id;
   }
}
