package com.zalralix.xcelerate.jsp.workflowtimedactionlist;

import com.zalralix.xcelerate.jsp.BaseJsp;

/***
 Update the list of Time of Workflow Publish variables by loading the itemid and hierarchy associated with that itemid. Place all variable names scoped [time of] workflow timed actions as SiteCatalog entries into a CatalogMgr node (similar to flex family).
 <strong>Required Args:</strong><br/>
 <code>NAME:</code> The name of a CatalogMgr node.<br/>
 <code>PREFIX:</code> Prefix to add to each variable name in the node.<br/><br/>

 <strong>Usage:</strong><br/>
 <cs:ftcs>
 <insite:workflowtimedactionlist.Getalltimedactions NAME="MyWorkflowTimedActionTree" PREFIX="s_my_prefix_">
 Update the list of Time of Workflow Publish variables by loading the itemid and hierarchy associated with that itemid.
 </insite:workflowtimedactionlist.Getalltimedactions>
 </cs:ftcs>

 ***/
public class Getalltimedactions extends BaseJsp {


    public Getalltimedactions() {
        // The name passed to super must stay identical to the tag name in the usage above,
        // workflowtimedactionlist.Getalltimedactions.
        super("workflowtimedactionlist.Getalltimedactions");
    }

    public void setName(String sName) {
        addParameter("NAME", sName);
    }

    public void setPrefix(String sName) {
        // NAME is a CatalogMgr node here, not a workflow object; PREFIX is prepended to each
        // variable name placed in it.
        addParameter("PREFIX", sName);
    }
}
