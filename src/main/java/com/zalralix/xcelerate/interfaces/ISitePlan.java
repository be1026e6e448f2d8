/*
 * Declares a site plan node as an asset with a node code, id, rank and parent.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface ISitePlan extends IAsset
{
    /**
     * This lookup and the parent lookup need an ICS; the others take no arguments.
     */
    public String GetSiteNodeId(ICS ics);
    public ISitePlan GetParent(ICS ics);
    public String GetNodeCode();
    public Long GetNodeId();
    public Integer GetNodeRank();
}
