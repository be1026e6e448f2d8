package com.zalralix.xcelerate.jsp.workflowtimedaction;

import com.zalralix.xcelerate.jsp.BaseJsp;

/***
 Place all variable names of scoped [time of] timed actions as SiteCatalog entries into a CatalogMgr node (similar to flex family).
 <strong>Required Args:</strong><br/>
 <code>NAME:</code> The name of a CatalogMgr node.<br/>
 <code>PREFIX:</code> Prefix to add to each variable name in the node.<br/><br/>

 <strong>Usage:</strong><br/>
 <cs:ftcs>
 <insite:workflowtimedaction.Gather NAME="MyWorkflowTimedActionTree" PREFIX="s_my_prefix_">
 Gathers ALL scoped [time of] workflow timed actions.
 </insite:workflowtimedaction.Gather>
 </cs:ftcs>

 ***/
public class Gather extends BaseJsp {


    /**
     * The name passed to super must stay identical to the tag name in the usage above,
     * workflowtimedaction.Gather.
     */
    public Gather() {
        super("workflowtimedaction.Gather");
    }

    public void setName(String sName) {
        // Keys are upper-case and match the documented args NAME and PREFIX; PREFIX is prepended
        // to each variable name placed in the node.
        addParameter("NAME", sName);
    }

    public void setPrefix(String sName) {
        addParameter("PREFIX", sName);
    }
}
