package rallemex.common.tests;

/**
 * A mutable static switch: a change applies to every thread and request in the JVM.
 */
public abstract class CdTestUtils
{
   /**
    * Only a test sets it, to send requests without a CSRF token.
    */
   public static boolean CSRF_TOKEN_VALIDATION_OFF = false;
}
