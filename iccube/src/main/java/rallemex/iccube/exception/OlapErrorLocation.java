package rallemex.iccube.exception;

import rallemex.common.exception.CdErrorLocation;

/**
 * A position in an MDX statement: line and column, both from 1.
 */
public record OlapErrorLocation(int lineNumber, int columnNumber) implements CdErrorLocation
{
}
