/*
 * Modes of a builder context; loading measure groups is the only one defined.
 */
package rallemex.iccube.builder;

public enum OlapBuilderContextMode {
  LOAD_MEASURE_GROUPS,
}
