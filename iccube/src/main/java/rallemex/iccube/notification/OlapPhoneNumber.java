package rallemex.iccube.notification;

import java.util.regex.Pattern;

/**
 * A phone number as configured: digits with an optional leading '+', and spaces, dots, dashes or
 * brackets between them.
 */
public class OlapPhoneNumber {
  /**
   * The number must start and end with a digit. "1" and "+41 (0)22-555" match, while "+" and "12-"
   * do not.
   */
  private static final Pattern NUMBER = Pattern.compile("\\+?[0-9]([0-9 .()\\-]*[0-9])?");

  private final String number;

  private OlapPhoneNumber(String number) {
    this.number = number;
  }

  public static OlapPhoneNumber parse(String value) throws OlapPhoneNumberException {
    // The trimmed text is kept, but the error message shows the raw value.
    String number = value.trim();
    if (!NUMBER.matcher(number).matches()) {
      throw new OlapPhoneNumberException("invalid phone number [" + value + "]");
    }
    return new OlapPhoneNumber(number);
  }

  /**
   * A comma-separated list of numbers.
   */
  public static OlapPhoneNumber[] parseList(String values) throws OlapPhoneNumberException {
    // Every item must parse, so an empty item, as in "1,,2" or "", fails the whole list. split
    // drops trailing empty items, so "1,2," passes.
    String[] items = values.split(",");
    OlapPhoneNumber[] numbers = new OlapPhoneNumber[items.length];
    for (int ii = 0; ii < items.length; ii++) {
      numbers[ii] = parse(items[ii]);
    }
    return numbers;
  }

  @Override
  public String toString() {
    return number;
  }
}
