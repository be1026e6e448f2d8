/*
 * Seed that intersects two separator-delimited lists taken from the input value list and writes
 * the result into the output list under the given name. Execute reads the parameters and checks
 * them with verifyParam, then rescans all of list2 for each token of list1.
 */
package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.XML.Template.Seed;

import java.util.StringTokenizer;

public class ListIntersection implements Seed
{
  protected static final String listnameParam = "listname";
  protected static final String list1Param = "list1";
  protected static final String list2Param = "list2";
  protected static final String separatorParam = "separator";
  protected static final String defaultSeparator = ",";

  /**
   * <p> this method takes a list of parameters
   * <li> listname -- the name which to store the result under in the values list
   * <li> list1 -- the 1st list to intersect
   * <li> list2 -- the 2nd list to intersect
   * <li> separator -- the list separator (default = ",")
   */
  public String Execute(FTValList vIn, FTValList vOut) {

    if (null == vIn) {
      return null;
    }

    String listname = vIn.getValString(listnameParam);
    String list1 = vIn.getValString(list1Param);
    String list2 = vIn.getValString(list2Param);
    String separator = vIn.getValString(separatorParam);
    // A null or blank separator falls back to a comma. StringTokenizer treats each of its
    // characters as a delimiter, while the joined result uses the whole string.
    if (null == separator || separator.trim().length() == 0) {
      separator = defaultSeparator;
    }

    if (verifyParam(listnameParam, listname)
        && verifyParam(list1Param, list1)
        && verifyParam(list2Param, list2)) {
      StringTokenizer t1 = null;
      StringTokenizer t2 = null;
      String firstToken = null;
      StringBuffer intersection = new StringBuffer();
      boolean bDoneFirst = false;
      t1 = new StringTokenizer(list1, separator);
      while (t1.hasMoreTokens()) {
        t2 = new StringTokenizer(list2, separator);
        firstToken = t1.nextToken();
        // Each match in list2 is appended, so duplicates repeat: list1 "a,b" and list2 "b,b,c"
        // give "b,b". Tokens are not trimmed.
        while (t2.hasMoreTokens()) {
          if (firstToken.equals(t2.nextToken())) {
            if (!bDoneFirst) {
              bDoneFirst = true;
            }
            else {
              intersection.append(separator);
            }
            intersection.append(firstToken);
          }
        }
      }
      String inter = intersection.toString();
      // An empty or blank intersection leaves the output list untouched.
      if (inter.trim().length() > 0) {
        vOut.setValString(listname, inter);
      }
    }
    return null;
  }

  /**
   * Rejects null or blank values and prints the parameter name to standard output.
   */
  protected boolean verifyParam(String paramName, String paramValue) {
    if (null == paramValue || paramValue.trim().length() == 0) {
      System.out.println("Listname invalid value: " + paramName
                         + '[' + paramValue + ']');
      return false;
    }

    return true;
  }


}
