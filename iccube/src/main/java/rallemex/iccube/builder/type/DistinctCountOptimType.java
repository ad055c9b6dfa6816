package rallemex.iccube.builder.type;

/**
 * Whether a measure's facts are replaced by dense surrogate keys after loading.
 */
public enum DistinctCountOptimType {
    /**
     * The facts are kept as loaded, with no surrogate keys.
     */
    NONE,
    /**
     * The values repeat: a distinct-count measure keeps one surrogate key per distinct value.
     */
    REPETITION,
}
