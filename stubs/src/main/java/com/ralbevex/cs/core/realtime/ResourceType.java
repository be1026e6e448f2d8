// Stand-in for the host's com.ralbevex.cs.core.realtime.ResourceType: the kinds of resources real-time
// publishing moves; the name of each constant is what the callers write into keys and read back with valueOf.
package com.ralbevex.cs.core.realtime;

public enum ResourceType {
	ACL, ASSET, ASSETDATA, ASSET_TYPE, ASSETTYPE_CATEGORY, DSKEY, ELEMENTCATALOG, EXTERNALCLIENT,
	FLEX_FILTER, MANIFEST, PARAMS, ROLE, SAVEDSEARCH, SITE, SITECATALOG, STARTMENU, TABLE_ROW,
	TAGS, TREETAB, WORKFLOW, WORKFLOW_ASSGACTION, WORKFLOW_CONDITION, WORKFLOW_DDLKACTION,
	WORKFLOW_DLGACTION, WORKFLOW_GRP, WORKFLOW_GRPACTION, WORKFLOW_PROCESSACTION, WORKFLOW_STATE,
	WORKFLOW_STEPACTION
}
