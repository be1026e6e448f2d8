package com.zalralix.xcelerate.jsp.workflowtimedaction;

import com.zalralix.xcelerate.jsp.BaseJsp;

/***
 Get an assignment timed action stored in a given catalogmgr node.
 <strong>Required Args:</strong><br/>
 <code>NAME:</code> The name of a CatalogMgr node.<br/>
 <code>VARNAME:</code> The name of the variable containing the timed action.<br/><br/>

 <strong>Usage:</strong><br/>
 <cs:ftcs>
 <insite:workflowtimedaction.Getassignmentaction NAME="MyWorkflowTimedActionTree" VARNAME="timedaction">
 Gets the specified assignment timed action.
 </insite:workflowtimedaction.Getassignmentaction>
 </cs:ftcs>

 ***/
public class Getassignmentaction extends BaseJsp {


    /**
     * The name passed to super must stay identical to the tag name in the usage above,
     * workflowtimedaction.Getassignmentaction.
     */
    public Getassignmentaction() {
        super("workflowtimedaction.Getassignmentaction");
    }

    public void setName(String sName) {
        // NAME selects the CatalogMgr node the action is read from; VARNAME names the variable
        // that receives it.
        addParameter("NAME", sName);
    }

    public void setVarname(String sName) {
        addParameter("VARNAME", sName);
    }
}
