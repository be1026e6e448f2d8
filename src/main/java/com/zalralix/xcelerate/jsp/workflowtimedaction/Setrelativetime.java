package com.zalralix.xcelerate.jsp.workflowtimedaction;

import com.zalralix.xcelerate.jsp.BaseJsp;

/***
 Saves the relative timed action into a node.
 <strong>Required Args:</strong><br/>
 <code>NAME:</code> The name of a CatalogMgr node.<br/>
 <code>TIME:</code> Time in seconds.<br/><br/>

 <strong>Usage:</strong><br/>
 <cs:ftcs>
 <insite:workflowtimedaction.Setrelativetime NAME="MyWorkflowTimedActionTree" TIME="3600">
 Saves the relative timed action in the given catalogmgr node
 </insite:workflowtimedaction.Setrelativetime>
 </cs:ftcs>

 ***/
public class Setrelativetime extends BaseJsp {


    /**
     * The name passed to super must stay identical to the tag name in the usage above.
     */
    public Setrelativetime() {
        super("workflowtimedaction.Setrelativetime");
    }

    public void setName(String sName) {
        addParameter("NAME", sName);
    }

    public void setTime(String sName) {
        // TIME is passed through as a string of seconds, so TIME="3600" means one hour.
        addParameter("TIME", sName);
    }
}
