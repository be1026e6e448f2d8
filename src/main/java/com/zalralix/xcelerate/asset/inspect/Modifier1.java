/*
 * Parses the optional/required keyword of a field: parse consumes one token and throws
 * InvalidInspectStringException for any other word, and toString gives back the keyword.
 */
package com.zalralix.xcelerate.asset.inspect;

public enum Modifier1 {

  optional("optional"),
  required("required");

  private final String name;

  Modifier1(String n) {
    this.name = n;
  }

  public String toString() {
    return this.name;
  }

  static Modifier1 parse(ParseState p) {
    String s = p.peekTrim();
    p.advance();
    if (s.equals("optional")) {
      return optional;
    } else if (s.equals("required")) {
      return required;
    } else {
      throw new InvalidInspectStringException(p,
          "Could not extract Modifier1.");
    }
  }

}
