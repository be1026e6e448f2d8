package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.IAccumulator;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IWorkflowableAsset;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.VisibilityAccumulator;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
   This class represents a workflowable asset, identified by its asset type and ID.

 **/

public class WorkflowAsset implements IWorkflowableAsset {
	/**
	 * Identified only by type and ID. assetID is null when a descriptor's ID part does not parse.
	 */
	private String assetType = null;
	private Long assetID = null;
	private ICS ics;
	/**
	 * One key for every WorkflowAsset, so all of them share a single AssetAccumulator inside a
	 * VisibilityAccumulator.
	 */
	final private static String CLASSKEY = "Asset";
	protected static final String PARENTID = "parentid";
	protected static final String PARENTTYPE = "parenttype";

// methods

/**
   Create the object from an existing type and ID.

   @param type 	  	Type of an existing object
   @param id		  	ID of an existing object
 **/
public WorkflowAsset(ICS ics, String type, Long id) {
	this.ics = ics;
	assetType = type;
	assetID = id;
}

/**
   Restore an object from a previously saved encoding
   @param description	Description of the object in standard format
 **/
public WorkflowAsset(ICS ics, String description) {
	this.ics = ics;
	this.setupFromUniqueDescriptor(description);
}

/**
 * Type and ID stay null until setupFromUniqueDescriptor is called.
 */
public WorkflowAsset(ICS ics) {
	this.ics = ics;
}

/**
  Retrieve a unique description for the object, in the form "type:id".

**/
@Override
public String getUniqueDescriptor() {
	// For example "mytype:1001". Unset fields print as "null", e.g. "mytype:null".
	return assetType+":"+assetID;
}

/**
   Recreate an object from a previously saved description
   @param description		Description of the instance in standard format
 **/
@Override
public void setupFromUniqueDescriptor(String description) {
	// The description is split at the first colon. Without any colon, substring(0, -1) throws.
	// "t:x" keeps type "t" and sets the ID to null, as does the "t:null" that getUniqueDescriptor
	// produces for a null ID.
	int pos = description.indexOf(":");
	assetType = description.substring(0, pos);
	try {
		assetID = new Long(description.substring(pos+1));
		}
	catch (Exception e) {
		assetID = null;
		}
}

/**
   Return a displayable name for this. The name does not have to be unique, but
   just descriptive of the asset.
   @return			Displayable name string; null if the asset has no name
   @throws AssetException		Thrown on any exception
 **/
@Override
public String getDisplayableName() throws AssetException {
	String rname=null;
	// A missing asset sets errno -12004 and throws. A blank name returns null. Type "mytype" named
	// Home gives: Asset: mytype "Home".
	IAsset x = (IAsset)Asset.Load(ics, assetID, null, false,assetType);  
	if (x == null) { 
		ics.SetErrno(XcelErrorCode.ASSET_NOT_FOUND);
		throw new AssetException("No such workflowable asset: "+assetType+":"+assetID);
		}
	rname = x.Get("name");
	if (rname == null || rname.length() == 0)
		return null;
	return "Asset: "+assetType+" \""+rname+"\"";
	}

/**
   Check if this reference is still valid.
   @throws AssetException		Thrown on any exception
 **/
@Override
public boolean checkValidReference() throws AssetException {

	IAsset x = (IAsset)Asset.Load(ics, assetID, null, false,assetType);  
	return (x != null);
	}

/**
	Gets the asset type of the underlying asset
**/

@Override
public String getAssetType(){ return assetType; }

/**
	Gets the asset ID of the underlying asset
**/

@Override
public Long getAssetID() { return assetID; }

/**
   Return a string uniquely indentifying the type of workflowable objects.
   This value is compared to the workflow's class name, and prevents a workflow
   from being assigned to an object which is an inapplicable type.
   @return				String indentifying the applicability of the workflow.
 **/
@Override
public String getApplicabilityString() { return assetType; }

/**
   Check visibility of this object in a publication (or in all publications, pubid 0)
   @param destid			ID of the target
   @exception AssetException		Thrown on any exception
 **/
@Override
public boolean isVisible(Long destid) throws AssetException {
	StringBuffer sqlerror = new StringBuffer();
	// Rows with pubid 0 match any destination, so such an asset counts as visible everywhere.
	String stmt = "SELECT * FROM AssetPublication WHERE (pubid="+
		destid+" OR pubid=0) AND assetid="+assetID;
	// Errno is cleared first so that GetErrno after a null result reflects this query alone.
	ics.ClearErrno();
	IList r = ics.SQL("AssetPublication", stmt, null, -1, true, sqlerror);
	if (r == null) {
		int errno = ics.GetErrno();
		throw new AssetException("SQL statement failed "+errno+":"+sqlerror);
	}

	// Unregister the result list

	ics.ClearErrno();
	ics.RegisterList(r.getName(),null);
	return r.hasData();
	}


/**
   Check visibility of this object using the targets collected in an accumulator
   @param va			A visibility accumululator that contains the targets to check
   @return			True if at least one element is visible in at least one target
   @exception AssetException		Thrown on any exception
 **/
@Override
public boolean isVisible(VisibilityAccumulator va)	throws AssetException {
	// assetID must be set, or toString fails.
	return va.checkIsVisible(CLASSKEY, assetID.toString());
	}

/**
	Add visibility checks to an accumulator. For efficiency, visibility for multiple
	items will be done at one time.
 
	@param destid			ID of the target
	@param va			A visibility accumulator to receive visibility information
 **/
@Override
public void addVisibilityCheck(Long destid, VisibilityAccumulator va) {

	// The first call creates an accumulator for destid and stores it under CLASSKEY. Later calls
	// only add IDs to it, whatever destid they pass, and assume the stored entry is an
	// AssetAccumulator.
	IAccumulator a = va.getAccumulator(CLASSKEY);
	AssetAccumulator myAcc;

	if (a==null) {
		myAcc = new AssetAccumulator(ics, destid);
		va.setAccumulator(CLASSKEY, myAcc);
		}
	else
		myAcc = (AssetAccumulator)a;

	myAcc.addAssetID(assetID.toString());
	}

/**
   Get visibility information on the object. This method returns an array of
   publication IDs in which the object is visible.
   @return			List of publications in which the object is visible; null if
   			any row has an empty or zero publication ID.
   @throws AssetException		Thrown on any exception
  **/
@Override
public Long[] getVisibility() throws AssetException {
	StringBuffer sqlerror = new StringBuffer();
	String stmt = "SELECT * FROM AssetPublication WHERE assetid="+assetID;
	ics.ClearErrno();
	IList r = ics.SQL("AssetPublication", stmt, null, -1, true,sqlerror);
	if (r == null) {
		int errno = ics.GetErrno();
		throw new AssetException("SQL statement failed "+errno+":"+sqlerror);
		}

	// Unregister the result list

	ics.ClearErrno();
	ics.RegisterList(r.getName(),null);

	// If the query failed to return rows, the asset isn't
	// visible anywhere

	if (!r.hasData())
		return new Long[0];

	// If any row has an empty or zero pubid, null is returned.

	Long[] rval = new Long[r.numRows()];

	try {
		for ( int i=0; r.moveToRow(3, i+1); ++i) {
			String pubid = r.getValue("pubid");
			// pubid 0 stands for every destination in isVisible, so no finite list is returned.
			// Rows before this one are discarded.
			if (pubid == null || pubid.length() == 0 || pubid.equals("0"))
				return null;
			// A non-numeric pubid throws NumberFormatException, which is not converted to
			// AssetException.
			rval[i] = new Long(pubid);
			}
		}
	catch (NoSuchFieldException e) {
		ics.SetErrno(XcelErrorCode.MISSING_FIELD);
		throw new AssetException(e.getMessage());
		}
	return rval;
	}

/**
   Get immediate parents in authoring for this object.

   @return			List of immediate parents; the list may be empty
   @throws AssetException		Thrown on any exception
  **/
@Override
public IWorkflowableObject[] getAuthParents() throws AssetException {
	String[] assetArray = new String[1];
	assetArray[0] = assetID.toString();
	IList x = Asset.callGetAuthParents(ics, assetType, assetArray);
	try {
		// Sized from numRows, so with no parents the result is an empty array, not null.
		IWorkflowableObject[] rval = new IWorkflowableObject[x.numRows()];
		if (x.hasData()) {
			for ( int i=0; x.moveToRow(3, i+1); ++i) {
				String parentID = x.getValue(PARENTID);
				String parentType = x.getValue(PARENTTYPE);
				// Each parent ID must parse as a long, or NumberFormatException escapes.
				rval[i] = new WorkflowAsset(ics, parentType, new Long(parentID));
				}
			}
		return rval;
	} catch (NoSuchFieldException e) { 
		e.printStackTrace(); 
		ics.SetErrno(XcelErrorCode.MISSING_FIELD);
		throw new AssetException(e.getMessage());
		}
	}

}
