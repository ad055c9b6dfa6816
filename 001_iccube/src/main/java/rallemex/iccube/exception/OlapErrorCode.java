package rallemex.iccube.exception;

import rallemex.common.exception.CdErrorCode;

import org.jetbrains.annotations.PropertyKey;

/**
 * The engine's error codes; their text is in OlapErrorCode.properties.
 */
public class OlapErrorCode extends CdErrorCode
{
   protected OlapErrorCode(@PropertyKey(resourceBundle = "rallemex.iccube.exception.OlapErrorCode") final String value)
   {
      super(value);
   }
}
