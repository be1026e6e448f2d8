package com.zalralix.xcelerate.jsp.workflowtimedactionlist;

import com.zalralix.xcelerate.jsp.BaseJsp;

/***
 Remove all timed actions for all objects assigned to a given workflow.
 <strong>Required Args:</strong><br/>
 <code>NAME:</code> The name of a workflow object.<br/><br/>

 <strong>Usage:</strong><br/>
 <cs:ftcs>
 <insite:workflowtimedactionlist.Cleartimedactions NAME="MyWorkflowTimedActionTree">
 Remove all timed actions for all objects assigned to a given workflow.
 </insite:workflowtimedactionlist.Cleartimedactions>
 </cs:ftcs>

 ***/
public class Cleartimedactions extends BaseJsp {


    /**
     * The name passed to super must stay identical to the tag name in the usage above.
     */
    public Cleartimedactions() {
        super("workflowtimedactionlist.Cleartimedactions");
    }

    public void setName(String sName) {
        // NAME is a workflow object; timed actions for every object assigned to it are removed.
        addParameter("NAME", sName);
    }
}
