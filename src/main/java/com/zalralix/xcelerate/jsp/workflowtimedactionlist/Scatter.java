package com.zalralix.xcelerate.jsp.workflowtimedactionlist;

import com.zalralix.xcelerate.jsp.BaseJsp;

/***
 Remove all variable names of scoped [time of] workflow timed action list that have a given PREFIX and end with a given CatalogMgr node from SiteCatalog.
 <strong>Required Args:</strong><br/>
 <code>NAME:</code> The name of a CatalogMgr node.<br/>
 <code>PREFIX:</code> Prefix to add to each variable name in the node.<br/><br/>

 <strong>Usage:</strong><br/>
 <cs:ftcs>
 <insite:workflowtimedactionlist.Scatter NAME="MyWorkflowTimedActionTree" PREFIX="s_my_prefix_">
 Scatters ALL scoped [time of] workflow timed action lists.
 </insite:workflowtimedactionlist.Scatter>
 </cs:ftcs>

 ***/
public class Scatter extends BaseJsp {


    /**
     * The name passed to super must stay identical to the tag name in the usage above,
     * workflowtimedactionlist.Scatter.
     */
    public Scatter() {
        super("workflowtimedactionlist.Scatter");
    }

    public void setName(String sName) {
        addParameter("NAME", sName);
    }

    public void setPrefix(String sName) {
        // Pass the same NAME and PREFIX as the matching Gather, since only variables with that
        // prefix and node are removed.
        addParameter("PREFIX", sName);
    }
}
