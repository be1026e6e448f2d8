package com.zalralix.xcelerate.jsp.workflowtimedactionlist;

import com.zalralix.xcelerate.jsp.BaseJsp;

/***
 Creates a new workflow [time of] list object for a workflow.
 <strong>Required Args:</strong><br/>
 <code>NAME:</code> The name of a workflow object.<br/>
 <code>OBJVARNAME:</code> Variable name to store the workflow time of list ID.<br/><br/>

 <strong>Usage:</strong><br/>
 <cs:ftcs>
 <insite:workflowtimedactionlist.Create NAME="MyWorkflowTimedActionTree" OBJVARNAME="objvarname">
 Creates a new workflow [time of] list object for a workflow.
 </insite:workflowtimedactionlist.Create>
 </cs:ftcs>

 ***/
public class Create extends BaseJsp {


    /**
     * The name passed to super must stay identical to the tag name in the usage above.
     */
    public Create() {
        super("workflowtimedactionlist.Create");
    }

    public void setName(String sName) {
        addParameter("NAME", sName);
    }

    public void setObjvarname(String sName) {
        // OBJVARNAME names the variable that receives the ID of the new list object; NAME is the
        // workflow object.
        addParameter("OBJVARNAME", sName);
    }
}
