/*
 * Declares the engine's error codes as constants. Each one wraps the string key under which its
 * message text is looked up. The constructor is protected, so codes can only be made in this
 * package or in a subclass.
 */
package rallemex.iccube.exception;

import rallemex.common.exception.CdErrorCode;

import org.jetbrains.annotations.PropertyKey;

/**
 * The engine's error codes; their text is in OlapErrorCode.properties.
 */
public class OlapErrorCode extends CdErrorCode
{
   /**
    * Each constant's value is its own name, and that name must exist as a key in the bundle.
    * Renaming a constant or its string means renaming the bundle key to match.
    */
   public static final OlapErrorCode AGGREGATE_TYPE_NOT_SUPPORTED = new OlapErrorCode("AGGREGATE_TYPE_NOT_SUPPORTED");
   public static final OlapErrorCode DRILLTHROUGH_UNEXPECTED_FUNCTION_ARGUMENT_COUNT = new OlapErrorCode("DRILLTHROUGH_UNEXPECTED_FUNCTION_ARGUMENT_COUNT");
   public static final OlapErrorCode DRILLTHROUGH_FUNCTION_DIM_ARGUMENT_TYPE_MISMATCH = new OlapErrorCode("DRILLTHROUGH_FUNCTION_DIM_ARGUMENT_TYPE_MISMATCH");
   public static final OlapErrorCode DRILLTHROUGH_KEY_PART_INVALID_VALUE = new OlapErrorCode("DRILLTHROUGH_KEY_PART_INVALID_VALUE");
   public static final OlapErrorCode DRILLTHROUGH_KEY_PART_ARGUMENT_TYPE_MISMATCH = new OlapErrorCode("DRILLTHROUGH_KEY_PART_ARGUMENT_TYPE_MISMATCH");
   public static final OlapErrorCode DRILLTHROUGH_PROPERTY_ARGUMENT_TYPE_MISMATCH = new OlapErrorCode("DRILLTHROUGH_PROPERTY_ARGUMENT_TYPE_MISMATCH");
   public static final OlapErrorCode MISSING_ROLE = new OlapErrorCode("MISSING_ROLE");
   public static final OlapErrorCode MDX_UNKNOWN_SCHEMA = new OlapErrorCode("MDX_UNKNOWN_SCHEMA");
   public static final OlapErrorCode MDX_NOT_CLOSED = new OlapErrorCode("MDX_NOT_CLOSED");
   public static final OlapErrorCode MDX_UNEXPECTED = new OlapErrorCode("MDX_UNEXPECTED");
   public static final OlapErrorCode MDX_SELECT_EXPECTED = new OlapErrorCode("MDX_SELECT_EXPECTED");
   public static final OlapErrorCode MDX_FROM_CUBE_EXPECTED = new OlapErrorCode("MDX_FROM_CUBE_EXPECTED");
   public static final OlapErrorCode MDX_UNKNOWN_CUBE = new OlapErrorCode("MDX_UNKNOWN_CUBE");
   public static final OlapErrorCode MDX_UNKNOWN_DIMENSION = new OlapErrorCode("MDX_UNKNOWN_DIMENSION");
   public static final OlapErrorCode MDX_UNKNOWN_MEASURE = new OlapErrorCode("MDX_UNKNOWN_MEASURE");

   /**
    * The PropertyKey annotation lets the IDE check each value against the keys of the named
    * resource bundle. The key itself is stored by the base class.
    */
   protected OlapErrorCode(@PropertyKey(resourceBundle = "rallemex.iccube.exception.OlapErrorCode") final String value)
   {
      super(value);
   }
}
