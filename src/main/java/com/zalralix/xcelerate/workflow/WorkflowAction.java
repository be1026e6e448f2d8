/*
 * Describes one workflow action by id, name, description, element name and argument string, and
 * runs it by calling that element. scatter writes the fields to ICS variables under a prefix and
 * turns null into an empty string. gather reads them back and turns empty into null, so a round
 * trip keeps nulls. uid is carried only by its getter and setter and takes no part in scatter or
 * gather.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowAction;

import java.io.Serializable;

public class WorkflowAction
  implements Serializable, IWorkflowAction
{
  private static final long serialVersionUID = 7252908792674667962L;
  protected String id = null;
  protected String uid = null;
  protected String name = null;
  protected String description = null;
  protected String elementName = null;
  /**
   * Starts empty rather than null, but gather sets it to null when the variable is empty.
   */
  protected String arguments = "";
  protected static final String NAME = "name";
  protected static final String DESCRIPTION = "description";
  protected static final String ELEMENTNAME = "elementname";
  protected static final String ARGUMENTS = "arguments";
  protected static final String ID = "id";

  public void scatter(ICS ics, String prefix)
  {
    setVar(ics, prefix + "id", this.id);
    setVar(ics, prefix + "name", this.name);
    setVar(ics, prefix + "description", this.description);
    setVar(ics, prefix + "elementname", this.elementName);
    setVar(ics, prefix + "arguments", this.arguments);
  }

  private static void setVar(ICS ics, String varName, String varValue) {
    if (varValue == null)
      ics.SetVar(varName, "");
    else
      ics.SetVar(varName, varValue);
  }

  public void gather(ICS ics, String prefix) {
    this.id = getVar(ics, prefix + "id");
    this.name = getVar(ics, prefix + "name");
    this.description = getVar(ics, prefix + "description");
    this.elementName = getVar(ics, prefix + "elementname");
    this.arguments = getVar(ics, prefix + "arguments");
  }

  private static String getVar(ICS ics, String varName) {
    String x = ics.GetVar(varName);
    if ((x == null) || (x.length() == 0)) return null;
    return x;
  }

  public String getID()
  {
    return this.id;
  }

  public void setID(String id) {
    this.id = id;
  }

  public String getUid() {
    return this.uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getElementName() {
    return this.elementName;
  }

  public String getName() {
    return this.name;
  }

  public String getDescription() {
    return this.description;
  }

  public void setElementName(String elName) {
    this.elementName = elName;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getArguments() {
    return this.arguments;
  }

  public void setArguments(String args) {
    this.arguments = args;
  }

  /**
   * Joins with semicolons and writes a null entry as nothing, so {"a", null, "b"} becomes "a;;b"
   * and an empty array gives "".
   */
  protected static String toStringList(String[] x)
  {
    StringBuffer sb = new StringBuffer();
    if (x.length > 0) {
      for (int i = 0; i < x.length; ++i) {
        if (i != 0) sb.append(";");
        if (x[i] != null)
          sb.append(x[i]);
      }
    }
    return sb.toString();
  }

  /**
   * Works like toStringList but with commas, so {"x", "y"} becomes "x,y".
   */
  protected static String toCommaStringList(String[] x)
  {
    StringBuffer sb = new StringBuffer();
    if (x.length > 0) {
      for (int i = 0; i < x.length; ++i) {
        if (i != 0) sb.append(",");
        if (x[i] != null)
          sb.append(x[i]);
      }
    }
    return sb.toString();
  }

  protected FTValList buildArgList()
  {
    return Utilities.getParams(this.arguments);
  }

  /**
   * Errors are only logged: a false return from CallElement and a negative errno each add a log
   * line, and nothing here throws. Clearing errno first keeps an earlier error from being reported
   * for this call.
   */
  protected void callElement(ICS ics, FTValList list) throws AssetException {
    ics.ClearErrno();
    if (!ics.CallElement(this.elementName, list)) {
      ics.LogMsg("Action '" + this.name + "': Call element to '" + this.elementName + "' failed");
    }
    int errno = ics.GetErrno();
    if (errno < 0)
      ics.LogMsg("Error from action '" + this.name + "': Errno = " + errno);
  }
}
