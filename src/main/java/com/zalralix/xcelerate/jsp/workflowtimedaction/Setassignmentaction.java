package com.zalralix.xcelerate.jsp.workflowtimedaction;

import com.zalralix.xcelerate.jsp.BaseJsp;

/***
 Saves an assignment timed action into a CatalogMgr node.
 <strong>Required Args:</strong><br/>
 <code>NAME:</code> The name of a CatalogMgr node.<br/>
 <code>VALUE:</code> The name of the variable containing the timed action.<br/><br/>

 <strong>Usage:</strong><br/>
 <cs:ftcs>
 <insite:workflowtimedaction.Setassignmentaction NAME="MyWorkflowTimedActionTree" VALUE="timedaction">
 Creates a new assignment timed action in the given catalogmgr node
 </insite:workflowtimedaction.Setassignmentaction>
 </cs:ftcs>

 ***/
public class Setassignmentaction extends BaseJsp {


    /**
     * The name passed to super must stay identical to the tag name in the usage above,
     * workflowtimedaction.Setassignmentaction.
     */
    public Setassignmentaction() {
        super("workflowtimedaction.Setassignmentaction");
    }

    public void setName(String sName) {
        addParameter("NAME", sName);
    }

    public void setValue(String sName) {
        // VALUE holds the name of the variable containing the timed action, not the action itself.
        addParameter("VALUE", sName);
    }
}
