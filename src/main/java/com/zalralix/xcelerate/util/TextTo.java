package com.zalralix.xcelerate.util;

/**
 * <p>Convenience methods to convert text into other types.
 * It tries to be extra friendly: errors and unparseable data returns null.
 */
public class TextTo {

  /**
   * <p>A private constructor helps enforce this utility-class nature.
   */
  private TextTo() {
  }

  /**
   * <p>Converts the given text into a Long.
   * @param text the text to convert.
   * @return if the text can be parsed into a positive/negative long number,
   * a Long with the parsed number is returned.
   */
  public static Long aLong(String text) {
    if (text == null || text.length() == 0) {
      return null;
    }

    Long result = null;

    try {
      // Surrounding spaces fail here.
      result = new Long(text);
    }
    catch (NumberFormatException ex) {
      // It couldn't be parsed into a long,
      // see if it can be parsed into a double

      try {
        // The Double fallback accepts decimals, exponents and surrounding spaces. "3.9" gives 3,
        // "-3.9" gives -3 and "1e3" gives 1000. "NaN" gives 0, and "1e30" clamps to
        // Long.MAX_VALUE.
        Double intermediateResult = new Double(text);

        result = new Long(intermediateResult.longValue());
      }
      catch (NumberFormatException ex2) {
        // Can't convert it; we've tried hard enough.
      }
    }

    return result;
  }

  public static Integer anInteger(String text) {
    if (text == null || text.length() == 0) {
      return null;
    }

    Integer result = null;

    try {
      // There is no decimal fallback, so "3.5" and out-of-int-range text return null.
      result = new Integer(text);
    }
    catch (NumberFormatException ex) {
      // There's nothing we can do here; we tried.
    }

    return result;
  }
}
