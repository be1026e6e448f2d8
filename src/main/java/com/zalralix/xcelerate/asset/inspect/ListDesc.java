package com.zalralix.xcelerate.asset.inspect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description of a List<T> field consisting of one or more elements called columns.
 */
public final class ListDesc {

  /**
   * The two lists are parallel: entry i of each describes the same column. addColumn is the only
   * writer and appends to both.
   */
  private final List<String> fieldname_values; // column names
  private final List<Typestring1> typestring1s; // typestrings

  public ListDesc() {
    this.fieldname_values = new ArrayList<String>();
    this.typestring1s = new ArrayList<Typestring1>();
  }

  /**
   * Adds a column to the ListDesc object with a
   * fieldname_value and Typestring1 type
   * @param fieldname_value
   * @param typestring1
   */
  public void addColumn(String fieldname_value, Typestring1 typestring1) {

    // Both checks run before either list changes, so a rejected column leaves the lists the same
    // length.
    Util.validate_value(fieldname_value);

    Util.assertNotNull(typestring1);

    this.fieldname_values.add(fieldname_value);
    this.typestring1s.add(typestring1);
  }

  /**
   * Returns a list of column name strings
   * @return List<String>
   */
  public List<String> getColumnNames() {
    // A read-only view: columns added later still show through it.
    return Collections.unmodifiableList(this.fieldname_values);
  }

  /**
   * Returns the Typestring1 with the corresponding column parameter
   * @param column
   * @return Typestring1
   */  
  public Typestring1 getTypestring1(String column) {

    // Get the index of the given column name
    int index = this.fieldname_values.indexOf(column);

    // If index is -1 that means no matching string was found
    if (index == -1) {
      // indexOf returns the first match, so a later column with a duplicate name is never returned
      // here.
      throw new IllegalArgumentException("This list has no column named "
          + column + ":" + this.toString());
    } else {
      return this.typestring1s.get(index);
    }
  }

  /**
   * returns a String representation of the object
   * @return String
   */
  public String toString() {
    // Columns a and b print as [a=T,b=U], with names quoted and each typestring in its own form.
    StringBuffer sb = new StringBuffer("[");

    for (int i = 0; i < this.fieldname_values.size(); i++) {
      if (i > 0)
        sb.append(",");

      // Quote the fieldname_value and append it to the string buffer 
      sb.append(Util.quoteValue(this.fieldname_values.get(i)));

      // Append an "=" to the string buffer
      sb.append("=");

      // Append the typestring1 object to the string buffer
      sb.append(this.typestring1s.get(i));

    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Static method that returns a ListDesc object parsed from the given
   * String inspect string
   * 
   * @param p
   * @return ListDesc
   */
  static ListDesc parse(ParseState p) {
    // Expects "[name=typestring,name=typestring]". "[]" gives an empty list. A missing '[' or '='
    // throws.
    ListDesc result = new ListDesc();
    String s = p.peekTrim();
    if (s.equals("[")) {
      p.advance();
      for (;;) {
        // Extract the next token from the inspect string
        s = p.peekTrim();
        
        // Check the value of the next token to see how it should be parsed
        if (s.equals(",")) {
          // The comma is consumed and control falls through to read the next column name.
          p.advance();
        } else if (s.equals("]")) {
          // Discontinue parsing the inspect string
          p.advance();
          return result;
        }
        
        // Extract the fieldname_value
        String fieldname_value = p.peekTrim();
        // The column name is taken as read, without stripping quotes, and must pass
        // Util.validate_value in addColumn.
        p.advance();

        // Extract the next token and make sure it is an equal sign
        s = p.peekTrim();
        if (s.equals("=")) {
          p.advance();
        } else {
          throw new InvalidInspectStringException(p,
              "Failed to parse list description.");
        }

        // Extract the typestring1 of the column
        Typestring1 typestring = Typestring1.parse(p);
        
        // Add this column to the ListDesc object
        result.addColumn(fieldname_value, typestring);
      }
    } else {
      throw new InvalidInspectStringException(p,
          "Failed to parse list description.");
    }
  }
}
