package rallemex.iccube.builder.errors;

import rallemex.common.exception.CdErrorCode;

import org.jetbrains.annotations.PropertyKey;

/**
 * The errors met while loading data; their text is in OlapBuilderErrorCode.properties.
 */
public class OlapBuilderErrorCode extends CdErrorCode {
    /**
     * The value is the key of the text in the bundle.
     */
    public static final OlapBuilderErrorCode FACTS_ADDING_NULL_MARKER = new OlapBuilderErrorCode("FACTS_ADDING_NULL_MARKER");

    protected OlapBuilderErrorCode(@PropertyKey(resourceBundle = "rallemex.iccube.builder.errors.OlapBuilderErrorCode") String value) {
        super(value);
    }
}
