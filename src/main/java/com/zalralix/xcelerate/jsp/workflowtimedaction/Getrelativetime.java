package com.zalralix.xcelerate.jsp.workflowtimedaction;

import com.zalralix.xcelerate.jsp.BaseJsp;

/***
 Gets the relative timed action stored in a given CatalogMgr node.
 <strong>Required Args:</strong><br/>
 <code>NAME:</code> The name of a CatalogMgr node.<br/>
 <code>VARNAME:</code> The name of the variable containing the timed action.<br/><br/>

 <strong>Usage:</strong><br/>
 <cs:ftcs>
 <insite:workflowtimedaction.Getrelativetime NAME="MyWorkflowTimedActionTree" VARNAME="timedaction">
 Gets the specified relative timed action.
 </insite:workflowtimedaction.Getrelativetime>
 </cs:ftcs>

 ***/
public class Getrelativetime extends BaseJsp {


    /**
     * The name passed to super must stay identical to the tag name in the usage above,
     * workflowtimedaction.Getrelativetime.
     */
    public Getrelativetime() {
        super("workflowtimedaction.Getrelativetime");
    }

    public void setName(String sName) {
        // NAME selects the CatalogMgr node to read from; VARNAME names the variable that receives
        // the action.
        addParameter("NAME", sName);
    }

    public void setVarname(String sName) {
        addParameter("VARNAME", sName);
    }
}
