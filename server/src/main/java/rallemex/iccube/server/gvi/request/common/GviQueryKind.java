package rallemex.iccube.server.gvi.request.common;

/**
 * The family of a GVI query, for its tracking.
 */
public enum GviQueryKind {

    /**
     * The only kind this enum defines.
     */
    OTHER
}
