/*
 * A mutable pair of two values whose fields are public and can be reassigned.
 */
package rallemex.common.collection;

public class CdPair<F, S>
{
   public F fst;

   public S snd;

   public CdPair(final F fst, final S snd)
   {
      this.fst = fst;
      this.snd = snd;
   }
}
