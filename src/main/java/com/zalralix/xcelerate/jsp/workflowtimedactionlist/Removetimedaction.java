package com.zalralix.xcelerate.jsp.workflowtimedactionlist;

import com.zalralix.xcelerate.jsp.BaseJsp;

/***
 Remove timed action for object that is assigned to a workflow.
 <strong>Required Args:</strong><br/>
 <code>NAME:</code> The name of a workflow object.<br/>
 <code>OBJECT:</code> The name of an object to remove the timed action.<br/><br/>

 <strong>Usage:</strong><br/>
 <cs:ftcs>
 <insite:workflowtimedactionlist.Removetimedaction NAME="MyWorkflowTimedActionTree" OBJECT="object">
 Remove timed action for object that is assigned to a workflow.
 </insite:workflowtimedactionlist.Removetimedaction>
 </cs:ftcs>

 ***/
public class Removetimedaction extends BaseJsp {


    /**
     * The name passed to super must stay identical to the tag name in the usage above.
     */
    public Removetimedaction() {
        super("workflowtimedactionlist.Removetimedaction");
    }

    public void setName(String sName) {
        // NAME is a workflow object; OBJECT names the assigned object whose timed action is
        // removed.
        addParameter("NAME", sName);
    }

    public void setObject(String sName) {
        addParameter("OBJECT", sName);
    }
}
