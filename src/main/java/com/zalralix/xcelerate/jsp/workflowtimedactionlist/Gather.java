package com.zalralix.xcelerate.jsp.workflowtimedactionlist;

import com.zalralix.xcelerate.jsp.BaseJsp;

/***
 Place all variable names of scoped [time of] workflow timed action list as SiteCatalog entries into a CatalogMgr node (similar to flex family).
 <strong>Required Args:</strong><br/>
 <code>NAME:</code> The name of a CatalogMgr node.<br/>
 <code>PREFIX:</code> Prefix to add to each variable name in the node.<br/><br/>

 <strong>Usage:</strong><br/>
 <cs:ftcs>
 <insite:workflowtimedactionlist.Gather NAME="MyWorkflowTimedActionTree" PREFIX="s_my_prefix_">
 Gathers ALL scoped [time of] workflow timed action list.
 </insite:workflowtimedactionlist.Gather>
 </cs:ftcs>

 ***/
public class Gather extends BaseJsp {


    /**
     * The name passed to super must stay identical to the tag name in the usage above,
     * workflowtimedactionlist.Gather.
     */
    public Gather() {
        super("workflowtimedactionlist.Gather");
    }

    public void setName(String sName) {
        addParameter("NAME", sName);
    }

    public void setPrefix(String sName) {
        // PREFIX is prepended to each variable name placed in the CatalogMgr node; Scatter needs
        // the same value to remove them.
        addParameter("PREFIX", sName);
    }
}
