package com.zalralix.xcelerate.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Here we define the String list utility class.  We store all Strings in an
 * internal vector of .intern()'ed strings.
 */
public class StringList {
  Vector list = new Vector();

  /**
   * Constructor for taking a separator other than the Default value of ','
   */
  public StringList(String string, String separator) {
    // The separator is a literal string, not a regex or character set. Every item is trimmed and
    // interned. "a, b ,c" gives [a, b, c]. "a,,b" and "a," keep empty items, and "" gives one
    // empty item.
    int skip = separator.length();
    int last = 0;

    int next = string.indexOf(separator);
    while (next != -1) {
      String item = string.substring(last, next).trim();
      list.addElement(item.intern());

      last = next + skip;
      next = string.indexOf(separator, last);
    }

    // The text after the last separator is always added, so a new list has at least one element.
    String item = string.substring(last).trim();
    list.addElement(item.intern());
  }

  /**
   * Constructor for taking a String of comma separated entries
   */
  public StringList(String string) {
    this(string, ",");
  }

  /**
   * Does the given string appear on this String list?
   */
  public boolean contains(String given) {
    // Elements are interned, so this matches by equality.
    return (list.contains(given.intern()));
  }

  public int length() {
    return list.size();
  }

  /**
   * Returns a copy (clone) of the internal String list
   */
  public Vector toVector() {
    return (Vector) list.clone();
  }

  public String[] toArray() {
    String[] array = new String[list.size()];
    for (int i = 0; i < array.length; i++) {
      array[i] = (String) list.elementAt(i);
    }
    return array;
  }

  /**
   * Prefix and suffix wrap every element. A null prefix or suffix is skipped.
   */
  public String format(String prefix, String suffix) {
    StringBuffer result = new StringBuffer();

    for (int i = 0; i < list.size(); i++) {
      if (prefix != null) {
        result.append(prefix);
      }
      result.append(list.elementAt(i));
      if (suffix != null) {
        result.append(suffix);
      }
    }

    return result.toString();
  }

  public void removeElementAt(int i) {
    // An index out of range, including a negative one, is ignored.
    try {
      list.removeElementAt(i);
    }
    catch (ArrayIndexOutOfBoundsException ex) {
    }
  }

  public String elementAt(int i) {
    String item = null;
    try {
      // An index out of range returns null.
      item = (String) list.elementAt(i);
    }
    catch (ArrayIndexOutOfBoundsException ex) {
    }
    return item;
  }

  /**
   * Returns the index of the first match, or -1. Only one trailing "*" is special and makes the
   * match a prefix match, so "*" alone matches element 0. Caseless lowercases the elements only,
   * so the pattern must already be lowercase.
   */
  public int match(String pattern, boolean caseless) {
    boolean wildcard = false;
    if (pattern.endsWith("*")) {
      wildcard = true;
      pattern = pattern.substring(0, pattern.length() - 1);
    }

    int result = -1;
    Enumeration elements = list.elements();

    while (elements.hasMoreElements()) {
      String source = (String) elements.nextElement();
      result++;

      String compareSource = source;
      if (caseless) {
        compareSource = source.toLowerCase();
      }

      if (wildcard) {
        if (compareSource.startsWith(pattern)) {
          return result;
        }
      } else {
        if (compareSource.equals(pattern)) {
          return result;
        }
      }
    }

    return -1;
  }

  public String toString(String delimiter) {
    StringBuffer result = new StringBuffer();

    // This needs at least one element. After removals empty the list, end is -1 and elementAt(-1)
    // throws.
    int end = list.size() - 1;

    for (int i = 0; i < end; i++) {
      result.append(list.elementAt(i));
      result.append(delimiter);
    }
    result.append(list.elementAt(end));

    return result.toString();
  }

  /**
   * provide a toString method so we can display this in the ics properly.
   */
  @Override
  public String toString() {
    return (toString(", "));
  }
}
