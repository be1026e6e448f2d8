/*
 * Builds a two-column list pairing each process id that matches a start menu item with that
 * process's name, and publishes it under the LIST name, or mylist if LIST is not given. The ids
 * come from the start menu's matching process choices, and each name is resolved through the
 * workflow engine. Any exception returns a failure status in place of the done marker.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.xcelerate.interfaces.IStartMenu;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.StartMenuFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

public class GetSMenuItemProcessesSeed extends RAEBaseSeed
{
	private String sDone = "<!--GetSMenuItemProcessesSeed worker done-->";
	private String SEEDNAME = " GetSMenuItemProcessesSeed ";
		
	public String Execute( FTValList vIn,FTValList vOut )
	{
			return super.Execute( vIn, vOut);
	}
	
	protected String worker( ICS ics, FTValList vIn, String[] listnames, ftStatusCode code)
	{
	    try
	    {
			String wglist      = getOptionalString(vIn, "LIST");
			if( wglist == null) wglist = "mylist"; 

			String smID        = getRequiredString(vIn,"SMENUITEMID");

			IStartMenu sm = StartMenuFactory.make(ics);
			IWorkflowEngine we = WorkflowEngineFactory.make(ics);
				        
			// If this list is null, the numRows call below throws, and the catch turns that into a
			// failure status.
			IList processList = sm.getMatchingProcessChoices(smID);   
			        
			DoubleStringList dsl = new DoubleStringList(processList.numRows(), "processid", "processname");
			
			// The source list is read with the one-based index i+1 and the output is written at
			// zero-based i. For two rows: i=0 reads row 1 into row 0, i=1 reads row 2 into row 1,
			// and at i=2 moveToRow returns false and the loop ends.
			int i = 0;
			while( processList.moveToRow( 3, i+1) )
				{
				String processID   = processList.getValue("process");
				// The process is looked up by the id from the current row, and its name fills the
				// second column.
				IWorkflowProcess p =  we.getProcessID( processID );
				dsl.setRow( i++ , processID, p.getProcessName()); 
			    } 
		addListToOutput(  ics, dsl, wglist, "0");
	    }
	    catch(Exception e)
	    {
	        EXCPMESG += SEEDNAME + e.getMessage();
	        raeCode.setError( ics.GetErrno());
	        raeCode.setReason( EXCPMESG);
	        raeCode.setResult("failure");
	        raeCode.setCommand( SEEDNAME);
	        ics.LogMsg(  EXCPMESG + ERRNO + ics.GetErrno());
	        e.printStackTrace();
	        return raeCode.getString();
	    }
	    
		return sDone;
	}
}
