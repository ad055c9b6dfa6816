/*
 * Fixed set of GVI error codes. Each code is a constant whose string value is also its key in the
 * GviErrorCode resource bundle, where the message text is kept. The PropertyKey annotation lets
 * the IDE check each value against that bundle, so a new code needs a matching bundle entry. The
 * constructor is protected, so subclasses may add codes.
 */
package rallemex.iccube.server.gvi.request.common.errors;

import rallemex.common.exception.CdErrorCode;

import org.jetbrains.annotations.PropertyKey;

/**
 * The errors a GVI reply reports; their text is in GviErrorCode.properties.
 */
public class GviErrorCode extends CdErrorCode {

    /**
     * Each value equals its field name, so the code that asFullMessage puts in front of the logged
     * text matches the constant.
     */
    public static final GviErrorCode NOT_AUTH_USER = new GviErrorCode("NOT_AUTH_USER");
    public static final GviErrorCode NOT_AUTH_ROLE_MISSING = new GviErrorCode("NOT_AUTH_ROLE_MISSING");
    public static final GviErrorCode NOT_AUTH_ROLE_USER_COUNT = new GviErrorCode("NOT_AUTH_ROLE_USER_COUNT");
    public static final GviErrorCode ACCESS_NOT_AUTHORIZED = new GviErrorCode("ACCESS_NOT_AUTHORIZED");
    public static final GviErrorCode PARSE_REQUEST_ERROR = new GviErrorCode("PARSE_REQUEST_ERROR");
    public static final GviErrorCode MALFORMED_REQUEST = new GviErrorCode("MALFORMED_REQUEST");
    public static final GviErrorCode UNKNOWN_QUERY = new GviErrorCode("UNKNOWN_QUERY");
    /**
     * Takes the missing schema's name as its first parameter, as GviSchemaOlapEngineQuery builds
     * it.
     */
    public static final GviErrorCode MISSING_SCHEMA = new GviErrorCode("MISSING_SCHEMA");
    public static final GviErrorCode CANCELLED = new GviErrorCode("CANCELLED");
    public static final GviErrorCode TIMEOUT = new GviErrorCode("TIMEOUT");
    public static final GviErrorCode AI_CHAT_ERROR = new GviErrorCode("AI_CHAT_ERROR");
    public static final GviErrorCode UNEXPECTED_ERROR = new GviErrorCode("UNEXPECTED_ERROR");

    protected GviErrorCode(@PropertyKey(resourceBundle = "rallemex.iccube.server.gvi.request.common.errors.GviErrorCode") String value) {
        super(value);
    }
}
