/*
 * Makes a new WorkflowAsset for an asset type and id on every call; nothing is stored in the ICS
 * object store.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.workflow.WorkflowAsset;

public class WorkflowAssetFactory
{
    private WorkflowAssetFactory()
    {
    
    }
    
    public static IWorkflowableObject make (ICS ics, String assetType, Long assetID)
    {
        return new WorkflowAsset(ics, assetType, assetID);
    }
    
}
