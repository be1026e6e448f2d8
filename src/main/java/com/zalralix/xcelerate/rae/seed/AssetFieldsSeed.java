package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.listobject.ListObject;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.Enumeration;
import java.util.Hashtable;

/******************************************************************************
 * A seed to return all the fields supported by a subtype.  This returns 
 * an object list of two columns "name" (internal field name) and "description"
 * (field label or description).
 * 
 * INPUTS:
 * ASSETTYPE (required) - One asset type
 * SITEID (required) - Site Id
 * CLIENTAPP(optional).
 * SUBTYPE (optional)
 * LIST (optional) List to place results in, default is "mylist"
 * 
 *******************************************************************************/
public class AssetFieldsSeed extends RAEBaseSeed {
	/**DONE STRING*/
	private static final String sDone = "<!--AssetFieldsSeed worker done-->";
	/**SEED NAME*/
	private static final String SEEDNAME = " AssetFieldsSeed ";
	
	/** The asset type. */
	private static final String ASSETTYPE = "assettype";
	
	private static final String FIELD_COLUMNS = "name,description";
	
	/****************************************************************************************
	* Main Function to filter and search fields based on ClientApp and SiteID.
	* @param vIn INPUT list of values
	* @param vOut OUTPUT List of values 
	* @return the result of the base seed execution
	*****************************************************************************************/
	public String Execute(FTValList vIn, FTValList vOut) {
	return super.Execute(vIn, vOut);
	}
	
	
	/****************************************************************************************
	* Main worker function to filter and search fields based on ClientApp and SiteID.
	* 
	* @param ics the current ics session
	* @param vIn INPUT list of values
	* @param listnames list of lists
	* @param code status code
	* @return the done string, or an error string
	*****************************************************************************************/
	protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code) {
		try {
			//Get required inputs
		    String assetType = getRequiredString(vIn,"ASSETTYPE");
		    String site = getRequiredString(vIn,"SITEID");
	      
		    // check user permission for the site
		    if (!checkSitePrivs(ics, site))
		    	return seedError("Current user has no privileges to specified site. ",XcelErrorCode.USER_NOTAUTHORISED_FORSITE, getClass().getName());
		    
		    Long siteID = new Long(site);
		    
		    
		    //Output list name.
		    String typeList = getOptionalString(vIn,"LIST");
		    
		    if (typeList == null)
		    	typeList = "mylist";
		    
		    //Get optional inputs
		    String subType = getOptionalString(vIn,"SUBTYPE");
		    
		    String clientApp = getOptionalString(vIn,"CLIENTAPP");
		    
		    // Make some checks.
		    String[] actions = {"enable"};
		    if (clientApp != null) {
		    	//Check for other parameter is getting passed.
		    	if ( siteID == null || subType == null) {
		    		return seedError("Required inputs: SITEID or SUBTYPE not supplied for request to filter by CLIENTAPP",ics.GetErrno(),getClass().getName());
		    	}
		    } else {
		    	actions = null;
		    }

		    Hashtable[] adminHash = getFilteredAssetFields(ics, vIn, site, clientApp, subType, assetType, actions);

		    // came with an error
		    if (adminHash == null)
		    	return raeCode.getString();

		    Hashtable enableHash = adminHash[0];

		    // Get keys from the hash table. and create internal list object to store them.
		    Enumeration keys = enableHash.keys();

		    String field;

		    ListObject listObj = new ListObject();
		    listObj.setColumns(FIELD_COLUMNS);
		    String firstCol = listObj.getColumnName(0);
		    int nameIndex;
		    int descIndex;
		    if (firstCol.equals("name") ) {
		    	nameIndex = 0;
		    	descIndex = 1;
		    } else {
		    	nameIndex = 1;
		    	descIndex = 0;
		    }

		    while (keys.hasMoreElements()) {
		    	field = (String) keys.nextElement();
		    	listObj.startNewRow();
		    	listObj.setColumnValue(nameIndex,field);
		    	listObj.setColumnValue(descIndex, (String)enableHash.get(field));
		    }

		    addListToOutput(ics, listObj.getList(), typeList, "0");

		    return sDone;

		} catch (Exception e)  {
			e.printStackTrace();
			return seedError(e.getMessage(), ics.GetErrno(), getClass().getName());
		}
	  }
	
	
}
