package com.zalralix.xcelerate.jsp.workflowtimedactionlist;

import com.zalralix.xcelerate.jsp.BaseJsp;

/***
 Adds a timed action for object that is assigned to a workflow.
 <strong>Required Args:</strong><br/>
 <code>NAME:</code> The name of a workflow object.<br/>
 <code>OBJECT:</code> The name of an object to add the timed action.<br/><br/>

 <strong>Usage:</strong><br/>
 <cs:ftcs>
 <insite:workflowtimedactionlist.Addtimedaction NAME="MyWorkflowTimedActionTree" OBJECT="object">
 Add a timed action for object that is assigned to a workflow.
 </insite:workflowtimedactionlist.Addtimedaction>
 </cs:ftcs>

 ***/
public class Addtimedaction extends BaseJsp {


    /**
     * The name passed to super must stay identical to the tag name in the usage above.
     */
    public Addtimedaction() {
        super("workflowtimedactionlist.Addtimedaction");
    }

    public void setName(String sName) {
        // Here NAME is a workflow object, not a CatalogMgr node; OBJECT names the object that
        // receives the timed action.
        addParameter("NAME", sName);
    }

    public void setObject(String sName) {
        addParameter("OBJECT", sName);
    }
}
