package rallemex.iccube.exception;

import rallemex.common.exception.CdErrorCode;

import org.jetbrains.annotations.PropertyKey;

/**
 * The engine's error codes; their text is in OlapErrorCode.properties.
 */
public class OlapErrorCode extends CdErrorCode
{
   public static final OlapErrorCode AGGREGATE_TYPE_NOT_SUPPORTED = new OlapErrorCode("AGGREGATE_TYPE_NOT_SUPPORTED");
   public static final OlapErrorCode DRILLTHROUGH_UNEXPECTED_FUNCTION_ARGUMENT_COUNT = new OlapErrorCode("DRILLTHROUGH_UNEXPECTED_FUNCTION_ARGUMENT_COUNT");
   public static final OlapErrorCode DRILLTHROUGH_FUNCTION_DIM_ARGUMENT_TYPE_MISMATCH = new OlapErrorCode("DRILLTHROUGH_FUNCTION_DIM_ARGUMENT_TYPE_MISMATCH");
   public static final OlapErrorCode DRILLTHROUGH_KEY_PART_INVALID_VALUE = new OlapErrorCode("DRILLTHROUGH_KEY_PART_INVALID_VALUE");
   public static final OlapErrorCode DRILLTHROUGH_KEY_PART_ARGUMENT_TYPE_MISMATCH = new OlapErrorCode("DRILLTHROUGH_KEY_PART_ARGUMENT_TYPE_MISMATCH");
   public static final OlapErrorCode DRILLTHROUGH_PROPERTY_ARGUMENT_TYPE_MISMATCH = new OlapErrorCode("DRILLTHROUGH_PROPERTY_ARGUMENT_TYPE_MISMATCH");
   public static final OlapErrorCode MISSING_ROLE = new OlapErrorCode("MISSING_ROLE");

   protected OlapErrorCode(@PropertyKey(resourceBundle = "rallemex.iccube.exception.OlapErrorCode") final String value)
   {
      super(value);
   }
}
