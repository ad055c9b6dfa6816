package rallemex.common.version;

/**
 * The version a client request carries; the GVI queries only hold it for their callers.
 */
public final class CdVersion
{
}
