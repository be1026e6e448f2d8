/*
 * Binds the timed-action table logic inherited from WorkflowTimedActionTable to the table named
 * Workflow_TActs; the constructor only passes the ICS context and that name to the superclass.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

/*****************************************************************************/
/* WorkflowProcessTimedActionManager                                         */
/*   Extends WorkflowTimedActionTable to provide direct management of        */
/*   the Workflow_TActs table                                                */
/*****************************************************************************/

public class WorkflowProcessTimedActionManager
  extends WorkflowTimedActionTable {

  /**
   * Fixed table name handed to the superclass, so every instance works on this same table.
   */
  private static final String WORKFLOWPROCESSTIMEDACTIONTABLE =
    "Workflow_TActs";

  /***************************************************************************/
  /* Constructor                                                             */
  /***************************************************************************/

  public WorkflowProcessTimedActionManager(ICS ics) {
    super(ics, WORKFLOWPROCESSTIMEDACTIONTABLE);
  }
}
