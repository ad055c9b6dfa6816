package rallemex.common.thread;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Documents how a method may be called from several threads.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface CdThreadSupport
{
   /**
    * Source retention: the level is documentation only and cannot be read at runtime.
    */
   CdThreadSupportLevel value();
}
