/*
 * Keeps an ordered list of action IDs that may repeat, and passes it through ICS variables as
 * prefix+"actionTotal" followed by prefix+"action0", prefix+"action1" and so on.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowActionList;

import java.io.Serializable;
import java.util.Vector;

public class WorkflowActionList implements Serializable, IWorkflowActionList
{
  private static final long serialVersionUID = -1360659951832748116L;
  private Vector vector = new Vector();

  public void scatter(ICS ics, String prefix) {
    String[] sites = getAllActions();
    ics.SetVar(prefix + "action" + "Total", sites.length);

    for (int i = 0; i < sites.length; ++i)
      ics.SetVar(prefix + "action" + i, sites[i]);
  }

  /**
   * The list is emptied before reading; a missing or non-numeric total leaves it empty.
   */
  public void gather(ICS ics, String prefix) {
    int l = 0;
    try {
      l = Integer.parseInt(ics.GetVar(prefix + "action" + "Total"));
    } catch (Exception e) {
    }
    int i = 0; for (this.vector.clear(); i < l; ++i) {
      String x = ics.GetVar(prefix + "action" + i);
      this.vector.add(x);
    }
  }

  public void clearActions() {
    this.vector.clear();
  }

  public void addActions(String[] actionIDs) {
    for (String a : actionIDs)
      addAction(a);
  }

  public void addAction(String actionID) {
    this.vector.add(actionID);
  }

  /**
   * Removes only the first matching entry, so an ID added twice stays listed once.
   */
  public void removeAction(String actionID) {
    this.vector.remove(actionID);
  }

  public String[] getAllActions() {
    String[] rval = new String[this.vector.size()];
    for (int i = 0; i < this.vector.size(); ++i) {
      String x = (String)this.vector.get(i);
      rval[i] = x;
    }
    return rval;
  }
}
