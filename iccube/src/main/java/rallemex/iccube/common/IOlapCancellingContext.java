package rallemex.iccube.common;

/**
 * The context of a piece of work that may be cancelled; the GVI table responses only hold it.
 */
public interface IOlapCancellingContext
{
}
