package com.zalralix.xcelerate.jsp.workflowtimedaction;

import com.zalralix.xcelerate.jsp.BaseJsp;

/***
 Remove all variable names of scoped [time of] timed actions that have a given PREFIX and end with a given CatalogMgr node from SiteCatalog.
 <strong>Required Args:</strong><br/>
 <code>NAME:</code> The name of a CatalogMgr node.<br/>
 <code>PREFIX:</code> Prefix to add to each variable name in the node.<br/><br/>

 <strong>Usage:</strong><br/>
 <cs:ftcs>
 <insite:workflowtimedaction.Scatter NAME="MyWorkflowTimedActionTree" PREFIX="s_my_prefix_">
 Scatters ALL scoped [time of] workflow timed actions.
 </insite:workflowtimedaction.Scatter>
 </cs:ftcs>

 ***/
public class Scatter extends BaseJsp {


    /**
     * The name passed to super must stay identical to the tag name in the usage above,
     * workflowtimedaction.Scatter.
     */
    public Scatter() {
        super("workflowtimedaction.Scatter");
    }

    public void setName(String sName) {
        // Pass the same NAME and PREFIX as the matching Gather, since only variables with that
        // prefix and node are removed.
        addParameter("NAME", sName);
    }

    public void setPrefix(String sName) {
        addParameter("PREFIX", sName);
    }
}
