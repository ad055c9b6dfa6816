/*
 * The levels a CdThreadSupport annotation can state; only THREAD_SAFE exists.
 */
package rallemex.common.thread;

public enum CdThreadSupportLevel
{
   THREAD_SAFE,
}
