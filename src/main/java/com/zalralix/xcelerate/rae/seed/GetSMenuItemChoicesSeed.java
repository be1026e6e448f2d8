/*
 * Looks up one start menu item by SMENUITEMID and publishes up to four lists about it: matching
 * process choices (procList), participant choices (prtpntList), arguments (argList) and the item's
 * site ids (siteList). An id with no menu item stops the worker at once with a failure status. A
 * list that is missing or empty does not stop it; it records a failure in its own status object
 * and the next list is still tried. Any exception replaces everything with one failure status.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.IStartMenu;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.StartMenuFactory;

public class GetSMenuItemChoicesSeed extends RAEBaseSeed
{
	private String sDone = "<!--GetSMenuItemChoicesSeed worker done-->";
	private String SEEDNAME = " GetSMenuItemChoicesSeed ";
		
	public String Execute(FTValList vIn,FTValList vOut )
	{
			return super.Execute( vIn, vOut);
	}
	
	protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code)
	{
		// There is one status object per list, so a missing list marks only its own status and the
		// later lists are still gathered.
		ftStatusCode raeCode1 = new ftStatusCode();
		ftStatusCode raeCode2 = new ftStatusCode();
		ftStatusCode raeCode3 = new ftStatusCode();
		ftStatusCode raeCode4 = new ftStatusCode();

	    try
	    {
			String smID        = getRequiredString(vIn,"SMENUITEMID");

			IStartMenu sm = StartMenuFactory.make(ics);
			// A null item means the id matched no start menu item, and nothing further is looked
			// up.
			IStartMenuItem smI = sm.getMenuItem(smID); //validate id

			if( smI == null )
			{
			    ERRMESG += SEEDNAME +" No Data returned for "+ smID;
			    raeCode.setError( ics.GetErrno());
			    raeCode.setReason( ERRMESG);
			    raeCode.setResult("failure");
			    raeCode.setCommand( SEEDNAME);
			    ics.LogMsg(  ERRMESG +ERRNO+ ics.GetErrno());
				return raeCode.getString();
			}
			
			// A null or empty process list is treated the same way as a missing one: it fills
			// raeCode1 and nothing is published under procList.
			IList proclist = sm.getMatchingProcessChoices(smID);	
			if( proclist != null && proclist.hasData() )
				{        
				addListToOutput(  ics, proclist, "procList", "0"); 
				}
			else
				{
				raeCode1.setError( ics.GetErrno());
				raeCode1.setReason( " NO matching processes LIST for: "+ smID);
				raeCode1.setResult("failure");
				raeCode1.setCommand( SEEDNAME +": processeslist" );
				}
  
			IList prtpntlist =  sm.getMatchingParticipantChoices(smID);	      
			if( prtpntlist != null && prtpntlist.hasData() )
				{
				addListToOutput( ics, prtpntlist, "prtpntList", "0"); 
				}
			else
				{
				raeCode2.setError( ics.GetErrno());
				raeCode2.setReason( " NO matching participant LIST for: "+ smID);
				raeCode2.setResult("failure");
				raeCode2.setCommand(SEEDNAME +": participantlist");
				}
	
			IList arglist = sm.getMatchingArguments(smID);	       
			if( arglist != null && arglist.hasData() )
				{
				addListToOutput( ics, arglist, "argList", "0");
				}
			else
				{
				raeCode3.setError( ics.GetErrno());
				raeCode3.setReason(" NO matching argument LIST for: "+ smID);
				raeCode3.setResult("failure");
				raeCode3.setCommand(SEEDNAME +": argumentlist");
				}
				
			// Site ids come from the item itself, not from the start menu, and are published as
			// strings in a single pubid column.
			ISiteList slist = smI.getSiteChoices();
			Long[] sites = slist.getAllSites();
			if( sites.length != 0  )
				{				
				SingleStringList listObj = new SingleStringList(sites.length, "pubid");

				// Each Long id becomes one row at the same zero-based index, so three sites fill
				// rows 0 to 2.
				for(int rowcount=0;rowcount < sites.length;rowcount++)
					listObj.setRow(rowcount,sites[rowcount].toString() );

				IList list = listObj;	
				addListToOutput( ics, list, "siteList", "0"); 
				}
			else
				{
				// An empty site array is recorded as a failure in raeCode4, like the empty-list
				// cases above.
				raeCode4.setError( ics.GetErrno());
				raeCode4.setReason( " NO matching site LIST for: "+ smID);
				raeCode4.setResult("failure");
				raeCode4.setCommand( SEEDNAME +": sitelist" );
				}			

		}
	    catch(Exception e)
	    {
	        EXCPMESG += SEEDNAME + e.getMessage();
	        raeCode.setError( ics.GetErrno());
	        raeCode.setReason( EXCPMESG );
	        raeCode.setResult("failure");
	        raeCode.setCommand( SEEDNAME);
	        ics.LogMsg(  EXCPMESG +ERRNO+ ics.GetErrno());
	        e.printStackTrace();
	        return raeCode.getString();
	    }
	    
		// All four statuses are concatenated in a fixed order (process, participant, argument,
		// site) and followed by the done marker.
		return raeCode1.getString()+raeCode2.getString()+raeCode3.getString()+raeCode4.getString()+sDone;
	}
}
