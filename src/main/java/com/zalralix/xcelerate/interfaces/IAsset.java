package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.cache.Cacheable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.interfaces.IAbstractObject;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.publish.MirrorQueue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Most mutators here report through an int return value rather than a checked exception. Only
 * LegalChildTypes and the copy and fix methods declare AssetException.
 */
public interface IAsset extends IAbstractObject, Cacheable
	{
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String STATUS = "status";
	/**
	 * Status codes are two-letter strings that do not spell their meaning (created is "PL",
	 * published is "LV"). Compare against these constants, not guessed literals.
	 */
	public static final String m_sStatusCreated = "PL";
	public static final String m_sStatusEdited = "ED";
	public static final String m_sStatusExpired = "EP";
	public static final String m_sStatusPublished = "LV";
	public static final String m_sStatusReceived = "RF";
	public static final String m_sStatusVoided = "VO";
	public static final String m_sStatusUpgrade = "UP";
	public static final String CREATEDBY = "createdby";
	public static final String CREATEDDATE = "createddate";
	public static final String UPDATEDBY = "updatedby";
	public static final String UPDATEDDATE = "updateddate";
	public static final String STARTDATE = "startdate";
	public static final String ENDDATE = "enddate";
	/**
	 * The UID field name is "fw_uid", which differs from the constant's name.
	 */
	public static final String UID = "fw_uid";
	public static final String SUBTYPE = "subtype";
	public static final String FILENAME = "filename";
	
	public static final String PATH = "path";
	public static final String TEMPLATE = "template";
	
	// For external doctypes
	public static final String URLDOC = "urlexternaldoc";
	public static final String URLXMLDOC = "urlexternaldocxml";
	public static final String DOCTYPE = "externaldoctype";
	
	public static final String LOCALFIELDS = "LocalFields";
	public static final String UNNAMEDASSOCIATION = "Association-unnamed";
	public static final String NAMEDASSOCIATION = "Association-named";
	public static final String PUBLIST = "Publist";
	public static final String ALL = "*";
	public static final String FWTAGS = "fwtags";
	
	public static final String LOCKKEY = "Asset";
	
	public static final String ASSETEVENTSTOEXECUTE = "__ASSETEVENTSTOEXECUTE__";
	
	/**
	 * Load levels, passed as the int loadType argument of the Read overloads.
	 */
	public static final int LOAD_EDITABLE = 1; // Loads data for editing; serializes fully
	public static final int LOAD_READONLY = 2; // loads attr/asso but not children
	public static final int LOAD_READONLY_COMPLETE = 3; // loads all attr/assoc/children
	
	/**
	 * Association action names; canTakeAction receives one of these as its String actionType.
	 */
	public static final String ACTION_REMOVE = "remove"; // removes an association
	public static final String ACTION_MOVETO = "moveto"; // Moves an association to a different order
	public static final String ACTION_CHANGE = "change"; // Changes an association to a new id
	public static final String ACTION_ADD = "add"; // Adds an association
	
	public int Void(ICS ics);
	public int Void(ICS ics, boolean sendAssetEvent);
	
	public AssetType getAssetType(ICS ics);
	
	public void getPubDependencies(ICS ics, AssetList pubList);
	public void getPubDeps(ICS ics, String siteName, int status);
	
	public void mirror(ICS ics, IPubSession publishObj, MirrorQueue queue);
	
	/**
	 * Either form can add a child: an IAsset, or a type string plus a Long ID. The order is a
	 * boxed Integer.
	 */
	public int addChild(ICS ics, IAsset child, String relationName, Integer nOrder);
	public int addChild(ICS ics, String childType, Long child, String relationName, Integer nOrder);
	/**
	 * Argument order here is child ID then child type, the reverse of the type-then-ID order in
	 * addChild.
	 */
	public int removeChild(ICS ics, Long child, String childType, Integer relation, String relationType);
	public int clearChildren(ICS ics, String loadNAME);
	public void childGather(ICS ics, String childName, String childType);
	public void SetParent(IAbstractNode newParent);
	public boolean CanBeAssetChild(ICS ics);
	
	public String GetFileName(ICS ics, IPubSession pubObj, Long targetID);
	public String GetFileName(ICS ics);
	public IList Children(ICS ics, String filter, Long siteID, Integer lPublishStatus, String getOnly, String relation);
	
	public String GetExportPath(ICS ics, IAsset currentObject);
	public String GetExportPath(ICS ics, IAsset currentObject, Long siteID);
	// For data process script
	public void SetDefaultFolderVariables(ICS ics);
	
	/**
	* Save the asset. By default, all permanent attributes will be saved.
	* In addition, shared sites attribute will be saved if there is no estore
	*/
	@Override
	public int Save(ICS ics);
	
	/**
	* Save the asset. By default, all permanent attributes will be saved.
	* In addition, shared sites attribute will be saved if there is no estore
	*
	* @param bGatherAssociation Determine whether we need to gather for association attribute. (only save those
	*        links, as opposed to the exact order.
	*/
	public int Save(ICS ics, boolean bGatherAssociation);
	
	/*
	 *  Touch an asset. Updates the specified SQL fields to the values for the current date
	 *  and current user. The default for updateDates is true, the default for "updateSubtype"
	 *  is false.
	 *  This should be called whenever an X asset's managed data in the database has been
	 *  modified by calling a method other than save(). If save() was called on the object,
	 *  you do not need to call touch().
	 */
	
	public int touch(ICS ics, boolean updateDates, boolean updateSubtype);
	
	/**
		* Adds this asset to the target SUBTYPESTABLE
		*/
	public int Share(ICS ics, String siteName);
	
	/**
	 * The asset ID is a String here, unlike the Long IDs used elsewhere in this interface.
	 */
	public boolean ReferencedBy(ICS ics, String assetType, String assetID);
	
	public boolean CanEdit(ICS ics);
	/**
	 * Both dependency trackers take a primitive int id, not a Long.
	 */
	public void TrackDependencies(ICS ics, int id);
	public void trackCachedDependencies(ICS ics, int id);
	public String getSubtype(ICS ics);
	public void SetSubtype(ICS ics, String subtype);
	
	/**
	* There are two implementations of Import/Export:
	*
	* 1. Asset native implementation: meta data gets stored as a hyperlink in the xcel file system.  XML data
	* is separately exported into a XML file. This is the default
	*
	* 2. XSD: Metadata gets exported as serialized binary.
	* To use this, the assetType needs to have an associated schema
	* (ie, Image has ImageXSD)
	* TO SET: The engine determines which should be used on a per assetType basis. You can give it
	* default schemas to use by adding passing in the following strings:
	* name=import.schema name=value=
	* NOTE: make sure that these string attributes are saved to the Sitplna/mirrorto site before
	* importing.
	*/
	public boolean Export(ICS ics,
			String fileName,
			FTValList ftvalList,
			String sAssetType /* not used */,
			String sAssetID, // Single asset to export
			boolean bUsePrefix);
			
	/**
	 * Returns a String, while ExportInLists returns an array of IList built from the same
	 * arguments.
	 */
	public String ExportInXSDSchema(ICS ics, 
									String fileName, 
									String assettype,
									FTValList args, 
									Long lSlotValue, 
									String options);
	
	public IList[] ExportInLists(ICS ics, 
									String fileName, 
									String assettype,
									FTValList args, 
									Long lSlotValue, 
									String options);	

	
	/**
	* Import
	*
	* @param ics ICS obj
	* @param fileName Name of the .asset file
	* @param sAssetType Type of Asset to import
	* @param sImportData Data to must either 1) have a column Asset that holds the URL to the file containing
	*                    the blob data for the asset, or 2) have the an all lowercase equivalent of the field in the database
	*                    containing the parsable basicbinary data blob. Can also contain non lowercase attributes that contain extra
	*                    helper data set-in-stone for importing, etc., especially if you import a binary from another site.
	* @param nFinalStatus Status to give the imported asset.
		 * This can be overriden by the use of an import.schema.status
		 * attribute. This default is IAsset.m_sStatusCreated
	* @param subtype Subtype to give the imported asset. Can be overriden.
	* @param overWriteId Overwrite the ID of the asset if it already exists. It will do a dumb load, or "upsert"/"upload". USE
	* WITH CAUTION.
	* @return True if the import succeeded, false if not.
	*/
	public boolean Import(
				ICS ics,
				String fileName,
				String sAssetType,
				String sImportData,
				FTValList ftvalList,
				Long nFinalStatus,
				String subtype,
				boolean overWriteId);
	
	/**
	 * Scatter and Gather take the same prefix, the bAfter flag and the value list, so they can be
	 * used as a matching pair.
	 */
	public void Scatter(ICS ics, String before, boolean bAfter, FTValList ftvalList);
	public void Gather(ICS ics, String before, boolean bAfter, FTValList ftvalList);
	public String GetTemplateForTarget(ICS ics, Long siteID);
	public boolean newObject();
	public int ReadRevision(ICS ics, Long lSlotValue, Integer lStatus);
	public int getLoadOption();
	/**
	 * The slot and status are boxed. The overloads that take nSubtype add a single trailing int to
	 * otherwise matching signatures.
	 */
	public int Read(ICS ics, Long lSlotValue, Integer lStatus, boolean bLock, int loadType);
	public int Read(ICS ics, FTValList ftvalList, int loadType);
	
	public int Read(ICS ics, Long lSlotValue, Integer lStatus, boolean bLock, int loadType, int nSubtype);
	public int Read(ICS ics, FTValList ftvalList, int loadType, int nSubtype);
	public void SetAssetPubLoaded(boolean bLoaded);
	public void SetChildrenLoaded(boolean bLoaded);
	public void LoadAllChildren(ICS ics);
	public void LoadAssetPub(ICS ics);
	public void Cleanup(ICS ics);
	
	public boolean canTakeAction(ICS ics, String childName, String childType, String relationName, String actionType);
	
	public void Reorder(ICS ics, String childName, IList orderList);
	public void RemoveMembers(ICS ics, String childName, IList removeList);
	public void AddMembers(ICS ics, String childName, IList addedList);
	public void ChangeRef(ICS ics, String childName, IList newRef);
	
	public IList LegalChildTypes(ICS ics, String childType, String relationName) throws AssetException;
	
	/**
		* Copy the value from this asset to target asset
		*
		* @param ics Cs object
		* @param sTargetAssetType asset type of the input asset
		* @param sTargetAssetId asset id of the input asset
		* @param sFinalSite the siteName of the input asset.
		* @param xasset the source asset.
		* @param rep the replicate object, used to copy asset association level attributes.
		*/
	public void CopyFrom(ICS ics, String sTargetAssetType, String sTargetAssetId, String sFinalSite, IAsset xasset, IReplicate rep) throws AssetException;
	
	/**
		* Set related association (child) asset's attributes specific for a site copied from the same original site
		* to a new site
		*
		* @param ics Cs object
		* @param xasset the source asset.
		* @param rep the replicate object, used to copy asset association level attributes.
		*/
	public void CopyFixAssetData(ICS ics, IAsset xasset, IReplicate rep) throws AssetException;
	
	/**
		* Set related association (child) asset's attributes specific for a site copied from the same original site
		* to a new site
		*
		* @param ics Cs object
		* @param rep the replicate object, used to copy asset association level attributes.
		*/
	
	public boolean ShareFixAssetData(ICS ics, IReplicate rep) throws AssetException;
	
	/**
		* Return all associations specified in datamodel, and the current associated childs.
		*
		* @return array of asset association. If none, size is zero
		*/
	public IAssetAssociation[] GetAssetAssociations();
	
	public int AddToAssetPublication(ICS ics, String siteName);
	public int UpdateAssetPublication(ICS ics);
	
	/**
	 * Fills the supplied LockTable in place; there is no return value.
	 */
	public void GetLockNamesOfRelations(LockTable locktable);
	public void AddSite(ICS ics, String siteName);
	public void RemoveSite(ICS ics, String siteName);
	
	public boolean isSharedAnySite(ICS ics);
	public String[] getSiteNames(ICS ics);

	public String GetTemplatePageName(ICS ics, Long lTargetID, String type);
	/**
	 * Declared without the public keyword, but it is public like every interface method.
	 */
	List<AttributeDef> getAttributeDefs(ICS ics);
	public List<AssetAssociationDef> getAssetAssociationDefs(ICS ics,String sRelationshipType) throws AssetException;
	/**
	 * The write and read forms come in matching pairs. The read side declares any Exception, while
	 * the write side declares only IOException.
	 */
	public void writeBinaryObject(ObjectOutputStream oos) throws IOException;
	public void readBinaryObject(ObjectInputStream ois) throws Exception;
	public void writeBinaryObject(ObjectOutputStream oos, boolean overWriteId) throws IOException;
	public void readBinaryObject(ObjectInputStream ois, boolean overWriteId) throws Exception;

	
	/**
		* Calling this method with true will cause X to:
		*   - undo the checkout
		*   - discard changes to the asset
		* Calling this method with false will cause X to:
		*   - do nothing in Void().  This assumes the asset or a new (child) object
		*     is checked in and needs to be brought up to date in edit node
		*
		* Default: false
		*/
	public void setUndoCheckOut(boolean UndoCheckout);
	
	/**
		* @return Whether the object should be undo checked out
		*/
	public boolean getUndoCheckOut();
	}
