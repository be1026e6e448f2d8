/*
 * Returns the start menu items of one ITEMTYPE for a site the current user has privileges on, and
 * publishes them under the LIST name. With no CLIENTAPP the matching list is published as
 * returned. With a CLIENTAPP, only rows whose assettype is enabled for that client on the site are
 * kept, and each kept row is copied into the five SM_COLUMNS with nulls turned into empty strings.
 * An empty or null match list ends the worker with a failure status.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.listobject.ListObject;
import com.zalralix.xcelerate.externalclients.ExternalClientsManager;
import com.zalralix.xcelerate.interfaces.IStartMenu;
import com.zalralix.xcelerate.interfaces.StartMenuFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.Hashtable;

public class GetStartMenuSeed extends RAEBaseSeed
{
	private static final String sDone          = "<!--GetStartMenuSeed worker done-->";
	private static final String SEEDNAME       = " GetStartMenuSeed ";
	private static final String ID          = "id";
	private static final String NAME        = "name";
	private static final String DESCRIPTION = "description";
	private static final String ASSETTYPE   = "assettype";
	private static final String ASSETSUBTYPE   = "assetsubtype";
	private static final String ITEMTYPE = "ITEMTYPE";
	/**
	 * The column order matters, because the copy loop below reads columns by index 0 to 4 and
	 * looks each value up in the source row by the same name.
	 */
	private static final String SM_COLUMNS = ID + "," + NAME + "," + ASSETTYPE + "," + DESCRIPTION+ "," + ASSETSUBTYPE;
	

	public String Execute(FTValList vIn,FTValList vOut )
	{
			return super.Execute( vIn, vOut);
	}
	
	protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code)
	{
	    try
	    {
	        String siteID      = getRequiredString(vIn, "SITEID");           
	         
	        /* check perms on site */
	        if( ! checkSitePrivs(ics, siteID) ) return seedError(  "Current user has no privileges to specified site.", XcelErrorCode.USER_NOTAUTHORISED_FORSITE, this.getClass().getName() );
	        /* Scope sight of workflow items */			
            String itemType = getRequiredString(vIn,ITEMTYPE);
	        String clientAPP      = getOptionalString(vIn, "CLIENTAPP");
			String siteList  = getOptionalString(vIn,"LIST");
	        // The default name is also written back into vIn, so anything that reads LIST after
	        // this sees mylist.
	        if( siteList == null )               // use default 
	        {
			    siteList = "mylist";
	            vIn.setValString("LIST",siteList );
	        }	        
			IStartMenu sm = StartMenuFactory.make(ics);	        
	        IList outlist = sm.getMatchingStartItems(itemType,null,null,siteID,null,false,false,false);
	        if( outlist == null  || !outlist.hasData() )
			{
			    ERRMESG += " GetStartMenuSeed  No Data returned ";
			    raeCode.setError( ics.GetErrno());
			    raeCode.setReason( ERRMESG);
			    raeCode.setResult("failure");
			    raeCode.setCommand(" GetStartMenuSeed ");
			    ics.LogMsg(  ERRMESG +ERRNO+ ics.GetErrno());
			    return raeCode.getString();
			}
			else
			{
				
		        if(clientAPP != null)
				{
					ExternalClientsManager eCM = new ExternalClientsManager(ics);
		        	IList eList =  eCM.getEnabledAssetTypesForAClient(siteID, clientAPP);		  
		        	//process enabled asettypes into hash
		        	Hashtable enableHash = new Hashtable();
					if(eList != null && eList.hasData())
					{			
						String enabledAssetType =  null; 
								
						// The loop runs numRows times. Each pass reads assettype from the current
						// row and then calls moveToRow(1, 0). An exception on a row is swallowed
						// and skips only that row.
						for(int i=1; i <= eList.numRows(); i++)
						{
							try{																				
								enabledAssetType = eList.getValue("assettype");								
								enableHash.put(enabledAssetType, enabledAssetType);
								eList.moveToRow(1, 0);
							}
							catch(Exception e)
							{
																	
							}//end catch
						 }//end of for
					}//end if(eList != null && eList.hasData())
		        	
		        	//create list with only output columns
					ListObject listObj = new ListObject();	                        						
					listObj.setColumns(SM_COLUMNS);
					String assetType = null;
					String emptyDescString = "";
					String descString = null;
					try{
						// Rows whose assettype is not in the enabled set are skipped entirely. The
						// source still moves on with moveToRow(1, 0) whether or not a row was
						// copied.
						for(int j=1; j <= outlist.numRows(); j++){
							assetType = outlist.getValue("assettype");
									
							if(enableHash.get(assetType) != null)//check assetreptyope against enabled types
							{
								listObj.startNewRow();
								
								String thisColName = null;
								// k runs 0 to 4, one pass for each of the five SM_COLUMNS. For
								// example, a kept row with a null description gets "" in column 3.
								for (int k=0; k<=4; k++)
								{
									thisColName= listObj.getColumnName(k);																		
									descString = outlist.getValue(thisColName);
									if(descString != null)
									{										
										listObj.setColumnValue(k,descString);
									}
									else
									{				
										listObj.setColumnValue(k,emptyDescString);
									}									
								}//end for
							}//end if(enableHash...

									
							outlist.moveToRow(1, 0);	
						}//end for	
			        }//end try
			        catch(Exception e){
	            	}
		        
	            	addListToOutput( ics, listObj.getList(), siteList, "0");
			             			
		    	}//end if (clientAPP != null)
		        else
		        {		        
		        	// Without a client app the full match list is published, with all of its
		        	// columns.
		        	addListToOutput( ics, outlist, siteList, "0");
		        }//end else
			}//end else	        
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
		return sDone;
	}
}
