/*
 * Publishes the asset types handled by one workflow process as a single-column assettype list. The
 * engine resolves the process from PROCESSID, the process gives its type list, and each asset type
 * name becomes one row under the LIST name, or mylist if LIST is not given. A null type array
 * gives a failure status, and any exception also gives a failure status.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.xcelerate.interfaces.ITypeList;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

public class GetWorkflowAssetTypesSeed extends RAEBaseSeed
{
	private static final String sDone          = "<!--GetWorkflowAssetTypesSeed worker done-->";
	private static final String SEEDNAME       = " GetWorkflowAssetTypesSeed ";


	public String Execute(FTValList vIn,FTValList vOut )
	{
			return super.Execute( vIn, vOut);
	}
	
	protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code)
	{
	    try
	    {
			// Despite its name, this variable holds the output list name, not an asset type.
			String assetType   			   = getOptionalString(vIn,"LIST");
	        if( assetType == null ) assetType      = "mylist";

			String processID   			   = getRequiredString(vIn,"PROCESSID");

	       	IWorkflowEngine we = WorkflowEngineFactory.make(ics);

			IWorkflowProcess wp = we.getProcessID(processID);

			//get alltypes
			ITypeList tlist = wp.getTypes();
			String[] at = tlist.getAllAssetTypes();
			// Only null counts as no data. An empty array passes this check and publishes a list
			// with zero rows.
			if( at == null  )
			{
			    ERRMESG += " GetWorkflowAssetTypesSeed  No Data returned ";
			    raeCode.setError( ics.GetErrno());
			    raeCode.setReason( ERRMESG);
			    raeCode.setResult("failure");
			    raeCode.setCommand(" GetWorkflowAssetTypesSeed ");
			    ics.LogMsg(  ERRMESG +ERRNO+ ics.GetErrno());
				return raeCode.getString();
			}

			//Make a ListObject
			String[] cols = new String[1];
			cols[0] = "assettype";
			SingleStringList listObj = new SingleStringList(at.length, "assettype");

			// Rows keep the order returned by getAllAssetTypes, one type per row starting at row
			// 0.
			for(int rowcount=0;rowcount < at.length;rowcount++)
				listObj.setRow(rowcount,at[rowcount] );

			IList list = listObj;

			addListToOutput( ics, list, assetType, "0"); 
	    }
	    catch(Exception e)
	    {
	        EXCPMESG += SEEDNAME + e.getMessage();
	        raeCode.setError( ics.GetErrno());
	        raeCode.setReason( EXCPMESG);
	        raeCode.setResult("failure");
	        raeCode.setCommand( SEEDNAME);
	        ics.LogMsg(  EXCPMESG +ERRNO+ ics.GetErrno());
	        e.printStackTrace();
	        return raeCode.getString();
	    }
		return sDone;
	}
}
