/*
 * Keeps records that pair a source publication with a new one, and copies or shares each listed
 * asset into the new publication. A record is one row of the Replicate table. Its asset types and
 * per-asset rows live in two child tables keyed by the record id; save writes them and
 * buildReplicate reads them back. replicate first saves and reloads the record and fills any
 * missing name-field lengths from the catalog. It then copies or shares every asset that has no
 * new id yet, with templates handled last, runs per-type reference fixing and template-name
 * replication, and gathers all errors into one exception. verify later compares each copied asset
 * field by field and checks the site lists of shared assets.
 */
package com.zalralix.xcelerate.sitebuilder;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.Util;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IAttributableAssetManager;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.IReplicateManager;
import com.zalralix.xcelerate.interfaces.IReplicatedAsset;
import com.zalralix.xcelerate.interfaces.ITNameManager;
import com.zalralix.xcelerate.interfaces.ITemplateAssetInstance;
import com.zalralix.xcelerate.interfaces.TNameManagerFactory;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ReplicateManager implementation for Replicate table
 */
public class ReplicateManager extends BaseTable implements IReplicateManager {
	/**
	 * Table name handed to BaseTable; getTableName returns it for all catalog commands and SQL
	 * here.
	 */
	private static final String TABLENAME = "Replicate";

	/**
	 * Column names used by install, save, buildReplicate and the SQL in delete and the load
	 * methods; id is not in install's column list, and save takes the generated id from the newid
	 * variable.
	 */
	private static final String idField = "id";
	private static final String srcpubidField = "cs_srcpubid";
	private static final String newpubidField = "cs_newpubid";
	private static final String srcprefixField = "cs_srcprefix";
	private static final String newprefixField = "cs_newprefix";
	private static final String createddateField = "cs_createddate";
	private static final String createdbyField = "cs_createdby";

	/**
	 * Child tables whose rows are owned by a Replicate id; install, deinstall, save, delete and
	 * buildReplicate always act on this table and both children together.
	 */
	private AssetTypesTable assettypesTable;
	private AssetsTable assetsTable;

	static private final Log asset_log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");

	public ReplicateManager(ICS ics)
	{
		super(ics, TABLENAME);
		assettypesTable = new AssetTypesTable(ics);
		assetsTable = new AssetsTable(ics);
	}

	public IReplicate create()
	{
		return new Replicate();
	}

	/**
	 * Builds an unsaved record with no id, so a later save inserts a new row; both publications
	 * are loaded only to copy their names, which verify later matches against site names.
	 */
	public IReplicate create(String srcpubid,String newpubid,String srcprefix,String newprefix)
	{
		IReplicate rep = new Replicate();
		rep.setSrcPubId(srcpubid);
		Publication srcPub = Publication.Load(getICS(), TextTo.aLong(srcpubid), null, false);
		rep.setSrcPubName(srcPub.Get("name"));
		rep.setNewPubId(newpubid);
		Publication newPub = Publication.Load(getICS(), TextTo.aLong(newpubid), null, false);
		rep.setNewPubName(newPub.Get("name"));
		rep.setSrcPrefix(srcprefix);
		rep.setNewPrefix(newprefix);
		return rep;
	}

	/**
	 * Creates the table through the catalog manager, with column types taken from required
	 * properties, then builds a unique index and installs both child tables.
	 */
	public void install() throws AssetException
	{
		FTValList list = new FTValList();
		// get needed install strings
		String nullValue = XcelProperties.getRequiredProperty(getICS(),"cc.null");
		String varcharValue = XcelProperties.getRequiredProperty(getICS(),"cc.varchar");
		String charValue = XcelProperties.getRequiredProperty(getICS(),"cc.char");
		String primaryValue = XcelProperties.getRequiredProperty(getICS(),"cc.primary");
		String dateValue = XcelProperties.getRequiredProperty(getICS(),"cc.datetime");
		String bigIntValue = XcelProperties.getRequiredProperty(getICS(),"cc.bigint");
		String adminValue = XcelProperties.getRequiredProperty(getICS(),"xcelerate.adminrole");
		String nullDescriptor = " "+nullValue;
		String notNullDescriptor = " NOT NULL";
		list.setValString("ftcmd","createtable");
		// Access list for the new table: the configured admin role plus two fixed role names.
		list.setValString("aclList",adminValue+",SiteGod,Browser");
		list.setValString("systable","obj");
		list.setValString("tablename",getTableName());
		String idType = bigIntValue;
		String srcpubidType = bigIntValue;
		String newpubidType = bigIntValue;
		String createddateType = dateValue;
		String createdbyType = varcharValue+"(64)";
		String srcprefixType = varcharValue+"(32)";
		String newprefixType = varcharValue+"(32)";
		// The six columns are numbered colname0 to colname5 with matching colvalueN entries; every
		// one is declared NOT NULL, so save must supply a value for each.
		list.setValString("colname0",srcpubidField);
		list.setValString("colvalue0",srcpubidType+notNullDescriptor);
		list.setValString("colname1",newpubidField);
		list.setValString("colvalue1",newpubidType+notNullDescriptor);
		list.setValString("colname2",createddateField);
		list.setValString("colvalue2",createddateType+notNullDescriptor);
		list.setValString("colname3",createdbyField);
		list.setValString("colvalue3",createdbyType+notNullDescriptor);
		list.setValString("colname4",srcprefixField);
		list.setValString("colvalue4",srcprefixType+notNullDescriptor);
		list.setValString("colname5",newprefixField);
		list.setValString("colvalue5",newprefixType+notNullDescriptor);
		callCatalogManager(list);
		// The unique index on (srcpubid, newpubid) allows at most one record per publication pair,
		// so loadPubIds can safely take the first row; the index name gets a generated id so it
		// does not clash with other index names.
		executeSQL("CREATE UNIQUE INDEX I"+getICS().genID(true)+" ON "+getTableName()+" ("+srcpubidField+","+newpubidField+")");
		assettypesTable.install();
		assetsTable.install();
	}   // end of install method

	/**
	 * Removes both child tables before deleting the Replicate table itself.
	 */
	public void deinstall() throws AssetException
	{
		assettypesTable.deinstall();
		assetsTable.deinstall();
		FTValList list = new FTValList();
		list.setValString("ftcmd","deletetable");
		list.setValString("tablename",getTableName());
		callCatalogManager(list);
	}   // end of deinstall method

	// create asset object to return to client
	private IReplicate buildReplicate(IList x) throws AssetException
	{
        // Expects x to be positioned on a row already; both publications are loaded for their
        // names and the child rows are read using the row's id.
        Replicate rep = new Replicate();
        try {
        	String id = x.getValue(idField);
            rep.setID(id);
            String srcpubid = x.getValue(srcpubidField);
            rep.setSrcPubId(srcpubid);
    		Publication srcPub = Publication.Load(getICS(), TextTo.aLong(srcpubid), null, false);
            rep.setSrcPubName(srcPub.Get("name"));
            String newpubid = x.getValue(newpubidField);
            rep.setNewPubId(newpubid);
    		Publication newPub = Publication.Load(getICS(), TextTo.aLong(newpubid), null, false);
            rep.setNewPubName(newPub.Get("name"));
            rep.setSrcPrefix(x.getValue(srcprefixField));
            rep.setNewPrefix(x.getValue(newprefixField));
            rep.setCreatedDate(x.getValue(createddateField));
            rep.setCreatedBy(x.getValue(createdbyField));
            rep.setAssetTypes(assettypesTable.getAssetTypes(id));
            rep.setAssets(assetsTable.getAssets(id));
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
		return rep;
	}

	/**
	 * Runs one full replication for rep; each per-asset failure is collected instead of stopping
	 * the run, and everything collected is thrown at the end as a single exception.
	 */
	public void replicate(IReplicate rep) throws AssetException
	{
		Log log = getLog();
		int errorcount = 0;
		Vector errorlist = new Vector();
		// Saving first gives a new record its id and writes the child rows that the loops below
		// read back.
		save(rep);
		// reload to get owner id and any bookkeeping stored by save
		rep = loadID(rep.getID());

    	// note current publication and publication name.
    	String sspubid = getICS().GetSSVar("pubid");  // store current PUBID ss var
    	// The session's current publication is removed for the whole run; the finally block
    	// restores only values that existed, so a variable absent before stays absent.
    	getICS().RemoveSSVar("pubid");
    	String sspubname = getICS().GetSSVar("PublicationName");
    	getICS().RemoveSSVar("PublicationName");
    	try {
    	// get assets to replicate; make sure template assets replicated last
    	String[] assettypes = rep.getAssetsSrcAssetTypes();
    	// Swaps the first "Template" entry with the last entry. Example: {Template, Page,
    	// CSElement} becomes {CSElement, Page, Template}. If Template is already last it swaps
    	// with itself.
    	if (assettypes.length > 0){
    		String lastassettype = assettypes[assettypes.length-1];
        	for (int i = 0; i < assettypes.length; i++){
        		if (assettypes[i].equals("Template")){
        			assettypes[i] = lastassettype;
        			assettypes[assettypes.length-1] = "Template";
        			break;
        		}
        	}
    	}
    	// validate new table for all asset types
    	String srcAssetType;
    	String newassettype;
    	for (int i = 0; i < assettypes.length; i++)
    	{
    		srcAssetType = assettypes[i];
    		newassettype = rep.getNewAssetType(srcAssetType);
    		// A stored length of 0 means unknown; it is read from the catalog of the table named
    		// after the new asset type.
    		if (rep.getAssetTypeNameLength(newassettype)==0){
    			// need to fill in name length
    			int lengthofnamefield = 0;
    			StringBuffer sb = new StringBuffer();
    			IList catalogInfo = getICS().CatalogDef(newassettype, null, sb);
    			if (getICS().GetErrno() != 0) {
    				throw new AssetException("Error getting column information for table "+newassettype+" ("+sb.toString()+")");
    			}
    			try{
    				// Walks the catalog rows from 1 until moveToRow fails, stopping at the column
    				// named "name". Example: COLSIZE "64" gives a length of 64.
    				for (int q = 0; catalogInfo.moveToRow(3,q+1); q++) {
    					if (catalogInfo.getValue("COLNAME").equals("name")){
    						lengthofnamefield = Integer.parseInt(catalogInfo.getValue("COLSIZE"));
    						break;
    					}
    				}
    			} catch (NoSuchFieldException e) {
    				getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
    				throw new AssetException(e.getMessage());
    			} catch (NumberFormatException e) {
    				getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
    				throw new AssetException(e.getMessage());
    			}
    			getICS().RegisterList(catalogInfo.getName(), null);

    			// Still 0 means no name column was found, or its size was zero, so copies of this
    			// type could not be renamed.
    			if (lengthofnamefield == 0){
    				getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
    				throw new AssetException("No name field found for table "+newassettype);
    			}
    			// Kept only on the in-memory record, where replicateAsset reads it when a name has
    			// to change.
    			rep.setAssetTypeNameLength(newassettype,lengthofnamefield);
    		}
    	}
    	String newpubid = rep.getNewPubId();
    	String ownerid = rep.getID();
        // Assets that already have a new id are skipped, so running replicate again only retries
        // the ones that failed or were skipped before.
        for (int j = 0; j < assettypes.length; j++){
        	log.debug("Replicating "+assettypes[j]);
	        IReplicatedAsset[] assetarray = rep.getAssets(assettypes[j]);
	        for (int i = 0; i < assetarray.length; i++)
	        {
	        	// replicate if has not been replicated before
	        	if ((assetarray[i].getNewId() == null)||(assetarray[i].getNewId().length()==0)){
		        	// Any exception here is counted and listed and the loop moves on; the list
		        	// ends up in the final exception message.
		        	try{
		        		// Mode "S" adds the existing source asset to the new site; every other
		        		// mode makes a new copy.
		        		if (assetarray[i].getMode().equals("S")){ // replicate via sharing
		        			log.debug("Sharing "+assetarray[i].getSrcAssetType()+" with id "+assetarray[i].getID());
		        			shareAsset(rep,assetarray[i],newpubid);
		        		} else {
		        			srcAssetType = assetarray[i].getSrcAssetType();
		        			log.debug("Replicating "+srcAssetType+" with id "+assetarray[i].getID());
		        			replicateAsset(rep,assetarray[i],newpubid);
		        		}
		        	} catch (Exception ex){
		        		errorcount++;
						// Each entry starts with <br/> and records the errno at the moment of
						// failure.
						errorlist.add("<br/>"+assetarray[i].getSrcAssetType()+":"+assetarray[i].getSrcId()+"("+getICS().GetErrno()+") "+ex);
						log.error("ReplicateManager.replicate exception on "+(assetarray[i].getMode().equals("C")?" copy of ":" share of ")+assetarray[i].getSrcAssetType()+" with id "+assetarray[i].getSrcId()+" exception:"+ex+" errno:"+getICS().GetErrno(),ex);
		        	}
		        }
	        }
        }

    	// Get asset list again in order to have updated information.
        rep.setAssets(assetsTable.getAssets(ownerid));

        rep.getAssetsSrcAssetTypes();
        // A type already present as a key is skipped; the table is passed into each call, so
        // entries the callee adds also cause later types to be skipped.
        Hashtable assettypesfixed = new Hashtable();
        StringBuffer errbuf = new StringBuffer();
        // Runs in the reordered type order, so Template is handled last here as well.
        for (int i = 0; i < assettypes.length; i++)
        {
    		String assettype = assettypes[i];
    		if (!assettypesfixed.containsKey(assettype)){
    			Asset.callCopyFixDataForAssettype(getICS(), assettype, rep, assettypesfixed, errbuf);
    		}
        }
        // replicate data stored in template names
 		IList templatenames = assetsTable.getTemplateNames(ownerid);
 		// Stays null unless template-name replication throws.
 		String tnameerr = null;
 		// Template-name replication runs only when the record owns at least one template-name row.
 		if (((templatenames != null))&&(templatenames.hasData())){
 			try{
	 			ITNameManager tnmgr = TNameManagerFactory.make(getICS());
	 			tnmgr.replicate(templatenames,rep);
	    	} catch (AssetException ex){
				tnameerr = "Exception replicating template name data. ("+getICS().GetErrno()+") "+ex;
				log.error("ReplicateManager.replicate exception replicating template name data "+" errno:"+getICS().GetErrno()+ex);
	    	}
 		}
		// Copy errors, reference-fixing errors and template name errors are combined into one
		// message, thrown with errno -12072; the session vars are restored as it leaves.
		if ((errorcount > 0)||(errbuf.length()>0)||(tnameerr != null)){
	    	// Builds up to three sections in a fixed order: copy errors, reference-fixing errors,
	    	// then template-name errors. Each section starts with <br/> and a translated heading.
	    	String errdetail = "";
	    	if (errorcount > 0){
	    		String msg = com.zalralix.xcelerate.util.XcelErrorCode.translate(getICS(),null,"dvin/CSSiteBuilder/ErrorsCopyingAssets");
	    		// Vector.toString wraps the entries in brackets; these are replaced by spaces.
	    		// Example: "[<br/>Page:12(0) x]" becomes " <br/>Page:12(0) x ".
	    		String detail = errorlist.toString().replace('[',' ');
	    		detail = detail.replace(']',' ');
	    		errdetail = "<br/>"+msg+detail;
	    	}
	    	if (errbuf.length()>0){
	    		String msg = com.zalralix.xcelerate.util.XcelErrorCode.translate(getICS(),null,"dvin/CSSiteBuilder/Errorsfixingassetreferences");
	    		String detail = errbuf.toString().replace('[',' ');
	    		detail = detail.replace(']',' ');
	    		errdetail += "<br/>"+msg+detail;
	    	}
	    	if (tnameerr != null){
	    		String msg = com.zalralix.xcelerate.util.XcelErrorCode.translate(getICS(),null,"dvin/CSSiteBuilder/ErrorsfixingTNames");
	    		errdetail += "<br/>"+msg+tnameerr;
	    	}
			getICS().SetErrno(XcelErrorCode.REPLICATE_FAILURE);
			throw new AssetException(errdetail);
		}
    	} finally {
    	// return publication and old name.
    	if (sspubid != null) getICS().SetSSVar("pubid",sspubid);
    	if (sspubname != null) getICS().SetSSVar("PublicationName",sspubname);
    	}
	}	// end of replicate method

	/**
	 * Replaces a leading srcprefix with newprefix, otherwise prepends newprefix, then cuts the
	 * result to maxlength. Examples with "old" to "new" and maxlength 10: "oldHome" gives
	 * "newHome", "Home" gives "newHome", and "oldVeryLongName" gives "newVeryLon". oldname and
	 * srcprefix must not be null.
	 */
	private String getNewName(String srcprefix, String newprefix, String oldname, int maxlength)
	{
		// replace srcprefix with newprefix
		String newname;
		if (oldname.startsWith(srcprefix)){
			newname = newprefix+oldname.substring(srcprefix.length());
		} else {
			newname = newprefix + oldname;
		}
		// truncate name if longer than allowed
		if (newname.length() > maxlength)
		{
			newname = newname.substring(0,maxlength);
		}
		return newname;
	}	// end of getNewName method

	/**
	 * Copies one source asset into a new asset of the mapped type in newpubid, then records the
	 * new id and name on both rep and the assets table.
	 */
	private void replicateAsset(IReplicate rep, IReplicatedAsset asset, String newpubid) throws AssetException
	{
		String srcassettype = asset.getSrcAssetType();
		String newassettype = rep.getNewAssetType(srcassettype);
		// Thrown when the record maps no new type; replicate catches it and counts it as a failed
		// asset.
		if (newassettype == null){
			throw new AssetException("New asset type not specified for "+srcassettype+". Cannot replicate assets of this type.");
		}
		Long srcid = TextTo.aLong(asset.getSrcId());
		IAsset src = com.zalralix.xcelerate.asset.Asset.callLoad(getICS(), srcid, null, srcassettype, false, IAsset.LOAD_READONLY_COMPLETE);
		if (src != null){
			// Skip void assets
			String status = src.Get("status");
			// A voided source returns without recording a new id, so the asset stays unreplicated
			// and is tried again on a later run.
			if ((status != null)&&(status.equals("VO"))){
				return;
			}
		    boolean bNeedsNewName = false;

		    // determine new name, then whether you need to change it
	    	// always change name if source prefix has been changed and source name starts with it.
			if (newassettype.equals(srcassettype)){
				// if name field must be unique or is template, needs new name
				IAssetTypeProperties atp = com.zalralix.xcelerate.asset.Asset.callGetAssetTypeProperties(getICS(),srcassettype);
				if (atp.NameMustBeUnique()){
					bNeedsNewName = true;
				} else if (src instanceof ITemplateAssetInstance){
					bNeedsNewName = true;
				}
			}
		    String srcname = src.Get("name");
		    // A missing name becomes empty; an empty srcprefix matches every name, so with an
		    // empty source prefix every asset is renamed.
		    if (srcname == null) srcname = "";
		    String newname = srcname;
	    	if (newname.startsWith(rep.getSrcPrefix())){
	    		bNeedsNewName = true;
	    	}
			if (bNeedsNewName){
	    		int lengthofnamefield = rep.getAssetTypeNameLength(newassettype);
	    		// Lengths are filled in by replicate before any copying, so 0 here means the
	    		// record lacks the value for this type.
	    		if (lengthofnamefield == 0){
	    			throw new AssetException("Replication object does not have required value for asset type "+
	    										"name length for type "+newassettype);
	    		}
				newname = getNewName(rep.getSrcPrefix(), rep.getNewPrefix(), newname,lengthofnamefield);
			}
			// The new asset is created empty and then filled by CopyFrom with the chosen name and
			// target publication.
			IAsset newasset = com.zalralix.xcelerate.asset.Asset.CreateIAsset(getICS(),newassettype);
			if (newasset == null){
				throw new AssetException("Cannot create asset of type "+newassettype+" Error: "+getICS().GetErrno()+"("+getICS().GetVar("errdetail1")+")");
			}
			newasset.CopyFrom(getICS(),newassettype,newname,newpubid,src,rep);
			// Save reports failure with a negative result; the errno and errdetail1 are put into
			// the message.
			if (newasset.Save(getICS(), true) < 0)
			{
				throw new AssetException("Asset.Save failed with error "+getICS().GetErrno()+"("+getICS().GetVar("errdetail1")+")");
			}

			// Done only after a successful save, so a failed save never links the asset to the new
			// publication.
			newasset.AddToAssetPublication(getICS(),newpubid);

	    	// note new asset in table
	        noteAssetReplicated(rep,asset.getSrcId(),srcname,srcassettype,newasset.GetObjectId().toString(), newname);
		} else {
			throw new AssetException("source asset not loaded - error "+getICS().GetErrno()+"("+getICS().GetVar("errdetail1")+")");
	    }
	}	// end of replicateAsset method

	/**
	 * Adds the new publication to the source asset's sites instead of copying it, then records the
	 * source id and name as the new id and name.
	 */
	private void shareAsset(IReplicate rep, IReplicatedAsset asset, String newpubid) throws AssetException
	{
		String srcassettype = asset.getSrcAssetType();
		Long srcid = TextTo.aLong(asset.getSrcId());
		boolean isTracked = getICS().IsTracked(srcassettype);
		IAsset src = com.zalralix.xcelerate.asset.Asset.callLoad(getICS(), srcid, null, srcassettype, false, IAsset.LOAD_EDITABLE);
		// A voided asset returns quietly with nothing recorded, the same as in replicateAsset.
		if (src != null){
			// Skip void assets
			if (!src.Get("status").equals("VO")){
				// tracked - checkout.
				if ((isTracked)&&(com.zalralix.xcelerate.asset.Asset.callCheckOut(getICS(), srcassettype, srcid, null) < 0)){
					String msg = com.zalralix.xcelerate.util.XcelErrorCode.translate(getICS(),null,"dvin/UI/FailedToCheckoutAsset");
					throw new AssetException(msg+"("+getICS().GetErrno()+")");
				}
				try {
				// associate asset with new publication
				src.AddSite(getICS(),newpubid);

				// Save reports failure with a negative result, which is turned into an exception
				// carrying the errno.
				if (src.Save(getICS(), true) < 0)
				{
					throw new AssetException("ReplicateManager:shareAsset Asset.Save failed with error "+getICS().GetErrno()+"("+getICS().GetVar("errdetail1")+")");
				}
				src.AddToAssetPublication(getICS(),newpubid);

		    	// note new asset in table, using source id as new id. and source name as new name (for quick detection later).
		        noteAssetReplicated(rep,asset.getSrcId(),src.Get("name"),srcassettype,asset.getSrcId(), src.Get("name"));
				} finally {
				// tracked - check in.
		        if (isTracked){
		        	// Runs even when save or the bookkeeping fails; that exception still goes on
		        	// to replicate.
		        	src.CheckIn(getICS(),"",false);
		        }
				}
			}
		} else {
			throw new AssetException("ReplicateManager:shareAsset source asset not loaded - error "+getICS().GetErrno()+"("+getICS().GetVar("errdetail1")+")");
	    }
	}	// end of shareAsset method

	/**
	 * Inserts the record when it has no id and updates it otherwise, then rewrites both child
	 * tables under that id.
	 */
	public void save(IReplicate rep) throws AssetException
	{
		FTValList list = new FTValList();
		list.setValString("tablename", getTableName());
		list.setValString("ftcmd","addrow");
		list.setValString(srcpubidField, rep.getSrcPubId());
		list.setValString(newpubidField, rep.getNewPubId());
		list.setValString(srcprefixField, rep.getSrcPrefix());
		list.setValString(newprefixField, rep.getNewPrefix());
		// add new row to database, or update the existing one
        String now = Util.formatJdbcDate(new Date());
        String id = rep.getID();
        // Example of the insert branch: a record with an empty creator is stored with the session
        // username, and its id comes back through the newid variable.
        if ((id == null)||(id.length()==0)){
    		String createdby = rep.getCreatedBy();
    		if ((createdby == null)||(createdby.length()==0)){
    			createdby = getICS().GetSSVar("username");
    		}
    		list.setValString(createdbyField, createdby);
            list.setValString(createddateField,now);
            list.setValString("ftcmd","addrow");
            callCatalogManager(list);
            rep.setID(getICS().GetVar("newid"));
            id = rep.getID();
        } else {
    		// Update path: sends the record's own created values back unchanged, together with the
    		// id that selects the row.
    		list.setValString(createdbyField, rep.getCreatedBy());
            list.setValString(createddateField,rep.getCreatedDate());
			list.setValString(idField, id);
            list.setValString("ftcmd","updaterow2");
			callCatalogManager(list);
        }
        // Written after the main row so that a new record already has its id.
        assettypesTable.setAssetTypes(id,rep.getAssetTypes());
        assetsTable.setAssets(id,rep.getAssets());
	}   // end of save method

	/**
	 * Removes the child rows first, then the main row selected by its numeric id.
	 */
	public void delete(String id) throws AssetException
	{
		assettypesTable.deleteOwner(id);
		assetsTable.deleteOwner(id);
		executeSQL("DELETE FROM "+getTableName()+" WHERE "+idField+"="+toNumericValue(id));
	}	// end of delete method

	/**
	 * Returns null when no row matches; otherwise builds the record from the first row.
	 */
	public IReplicate loadID(String id) throws AssetException
	{
		IList x = querySQL("SELECT * FROM "+getTableName()+" WHERE "+idField+"="+toNumericValue(id));
		if (! x.hasData()) return null;
		x.moveToRow(3,1);
		return buildReplicate(x);
	}	// end of loadID method

	/**
	 * The unique index allows at most one row per pair, so the first row is the only one.
	 */
	public IReplicate loadPubIds(String srcpubid, String newpubid) throws AssetException
	{
		IList x = querySQL("SELECT * FROM "+getTableName()+" WHERE "+srcpubidField+"="+toNumericValue(srcpubid)+" AND "+newpubidField+"="+toNumericValue(newpubid));
		if (! x.hasData()) return null;
		x.moveToRow(3,1);
		return buildReplicate(x);
	}	// end of loadPubIds method

	// numeric column values are written into statements as parsed longs
	private static String toNumericValue(String value) throws AssetException
	{
		// Example: " 42 " becomes "42" and "4x" throws, so only a plain parsed number ever goes
		// into a statement.
		if (value == null) {
			throw new AssetException("Invalid numeric value: null");
		}
		try {
			return String.valueOf(Long.parseLong(value.trim()));
		} catch (NumberFormatException e) {
			throw new AssetException("Invalid numeric value: "+value);
		}
	}

    // remember new id
    private void noteAssetReplicated(IReplicate rep, String srcassetid, String srcassetname, String srcassettype, String newid, String newname) throws AssetException
    {
        // Finds the entry by source id and type, updates it in memory, then writes that single row
        // for the owning record.
        IReplicatedAsset ra = rep.getAsset(srcassetid,srcassettype);
        if (ra != null){
        	ra.setSrcName(srcassetname);
        	ra.setNewId(newid);
        	ra.setNewName(newname);
        	assetsTable.setAsset(rep.getID(), ra);
        } else {
			throw new AssetException("ReplicateManager:noteAssetReplicated error finding "+srcassettype+" with id"+srcassetid);
        }
    }   // end of noteAssetReplicated method

	/**
	 * Returns one row per copied asset holding source and new id, the differing source fields and
	 * the differing new fields; load failures and site problems are added to errbuf.
	 */
	public IList verify(IReplicate rep, StringBuffer errbuf){
		// Compare all assets. Check that for shared assets, source and new pub names are present in list
		Hashtable copied = new Hashtable();
		Hashtable shared = new Hashtable();
		IReplicatedAsset[] assets = rep.getAssets();
		for (int i = 0; i< assets.length; i++){
			if (assets[i].getMode().equals("C")){
				// Copied assets are keyed by new id (by source id while they have no copy) and shared
				// ones by source id. A duplicate key keeps only the last asset.
				copied.put(assets[i].getNewId() != null ? assets[i].getNewId() : assets[i].getSrcId(),assets[i]);
			} else {
				shared.put(assets[i].getSrcId(),assets[i]);
			}
		}
		int nthRow = 0;
		// Sized by the number of copied keys, since each one below writes exactly one row.
		FourColumnStringList list = new FourColumnStringList(copied.size(), "srcid","newid","srcfields","newfields");
        Enumeration enoom = copied.keys();
		while (enoom.hasMoreElements()){
			// Each asset's scattered variables are pushed and then popped at the end of the
			// iteration, so they do not leak into the next asset.
			getICS().PushVars();
			IReplicatedAsset repasset = (IReplicatedAsset) copied.get(enoom.nextElement());
			Long srcid = TextTo.aLong(repasset.getSrcId());
			IAsset src = com.zalralix.xcelerate.asset.Asset.callLoad(getICS(), srcid, null, repasset.getSrcAssetType(), false, IAsset.LOAD_READONLY_COMPLETE);
			if (src == null){
				errbuf.append("Cannot load source asset:"+repasset.getSrcAssetType()+","+srcid+";");
			}
			Long newid = TextTo.aLong(repasset.getNewId());
			IAsset newasset = com.zalralix.xcelerate.asset.Asset.callLoad(getICS(), newid, null, rep.getNewAssetType(repasset.getSrcAssetType()), false, IAsset.LOAD_READONLY_COMPLETE);
			// A missing copy is an error only when the source is missing or not void, since voided
			// sources are never copied.
			if ((newasset == null)&&((src == null)||(!src.Get("status").equals("VO")))){
				errbuf.append("Cannot load copied asset:"+rep.getNewAssetType(repasset.getSrcAssetType())+","+newid+";");
			}
			// compare 
			if ((src != null)&&(newasset != null)){
				String srcprefix = "__src";
				String newprefix = "__new";
				// Both assets are spread into ICS variables named __src:... and __new:..., so
				// their fields can be compared by name.
				src.Scatter(getICS(), srcprefix, true, null);
				newasset.Scatter(getICS(), newprefix, true, null);
				StringBuffer newassetdiff = new StringBuffer();
				StringBuffer srcassetdiff = new StringBuffer();
				String varname;
				String srcvalue;
				String newvarname;
				String newvalue;
		        Enumeration allVars = getICS().GetVars();
		        while(allVars.hasMoreElements()){
		        	varname = (String) allVars.nextElement();
		        	// The id and the first site entry are left out of the comparison; the new
		        	// asset's site list is checked on its own below.
		        	if ((varname.startsWith(srcprefix+":"))&&
			        	(!varname.equals(srcprefix+":id"))&&
			        	(!varname.equals(srcprefix+":Publist:0"))){
		       			srcvalue = getICS().GetVar(varname);
		       			// Example: "__src:name" is compared with "__new:name".
		       			newvarname = newprefix+varname.substring(srcprefix.length());
		       			// attribute names may differ in the new site; map to the replicated attribute's name
		       			if (varname.startsWith(srcprefix+":Attribute_")){
		       				IAssetTypeManager atm = AssetTypeManagerFactory.getATM(getICS());
		       				try{
			       				IAttributableAssetManager flexam = (IAttributableAssetManager) atm.locateAssetManager(repasset.getSrcAssetType());
			       				String srcattributeassettype = flexam.getAttributeAssetType();
			       				String srcattributename;
			       				String suffix = "";
			       				// Example: "__src:Attribute_color_0" splits into the name "color"
			       				// and the suffix "_0". If the replicated attribute is called
			       				// "xcolor", the variable compared is "__new:Attribute_xcolor_0".
			       				int endIndex = varname.indexOf('_',(srcprefix+":Attribute_").length());
			       				if (endIndex != -1){
			       					srcattributename = varname.substring((srcprefix+":Attribute_").length(),endIndex);
			       					suffix = varname.substring(endIndex);
			       				} else {
			       					srcattributename = varname.substring((srcprefix+":Attribute_").length());
			       				}
			       				if ((srcattributename != null)&&(srcattributeassettype != null)){
			       					String newattributename = rep.getNewAssetNameUsingName(srcattributename,srcattributeassettype);
			       					if ((newattributename != null)&&(newattributename.length()>0)){
			       						newvarname = newprefix + ":Attribute_"+newattributename+suffix;
			       					}
			       				}
		       				} catch (AssetException ex){
		       					// do nothing
		       				}
		       			}
		       			newvalue = getICS().GetVar(newvarname);
		       			// Counts as a difference when the new value is set and differs, or is null
		       			// while the source value is set; two nulls count as equal.
		       			if (((newvalue != null)&&(!newvalue.equals(srcvalue)))||
		       				((newvalue == null)&&(newvalue != srcvalue))){
		       				newassetdiff.append(newvarname+"="+newvalue+";");
		       				srcassetdiff.append(varname+"="+srcvalue+";");
		       			}
		        	} else if (varname.equals(newprefix+":Publist:Total")){
		        		String value = getICS().GetVar(varname);
		        		if (!value.equals("1")){
		        			errbuf.append("Number of sites for asset:"+rep.getNewAssetType(repasset.getSrcAssetType())+","+newid+
	    	    						"should be 1, but is "+value+";");
	    	    		}
			        } else if (varname.equals(newprefix+":Publist:0")){
		        		String value = getICS().GetVar(varname);
		        		if (!value.equals(rep.getNewPubId())){
		        			errbuf.append("Sites for asset:"+rep.getNewAssetType(repasset.getSrcAssetType())+","+newid+
	    	    						"should be "+rep.getNewPubId()+" but is "+value+";");
	    	    		}
		        	}
		        }
				// Row key format is "id,type"; for example, "12,Page".
				list.setRow(nthRow++,repasset.getSrcId()+","+repasset.getSrcAssetType(),repasset.getNewId()+","+rep.getNewAssetType(repasset.getSrcAssetType()),srcassetdiff.toString(),newassetdiff.toString());
			} else {
				// report error
				list.setRow(nthRow++,repasset.getSrcId(),"","","");
			}
			getICS().PopVars();
        }
        // Each shared asset must be in at least two sites, and those must include both publication
        // names stored on rep.
        enoom = shared.keys();
        while (enoom.hasMoreElements()){
        	IReplicatedAsset repasset = (IReplicatedAsset) shared.get(enoom.nextElement());
        	Long srcid = TextTo.aLong(repasset.getSrcId());
			IAsset sharedasset = com.zalralix.xcelerate.asset.Asset.callLoad(getICS(), srcid, null, repasset.getSrcAssetType(), false, IAsset.LOAD_READONLY_COMPLETE);
			if (sharedasset == null){
				errbuf.append("Cannot load shared asset:"+repasset.getSrcAssetType()+","+srcid+";");
			}
			// Skip void assets
			if ((sharedasset != null)&&(!sharedasset.Get("status").equals("VO"))){
				String[] sites = sharedasset.getSiteNames(getICS());
				if (sites.length < 2){
					errbuf.append("Shared asset:"+repasset.getSrcAssetType()+","+srcid+
    						"is in "+sites.length+" sites"+";");
				}
				boolean foundsrcsite = false;
				boolean foundnewsite = false;
				for (int i = 0; i<sites.length; i++){
					if (sites[i].equals(rep.getSrcPubName())) foundsrcsite = true;
					if (sites[i].equals(rep.getNewPubName())) foundnewsite = true;
				}
				if (!foundsrcsite){
					errbuf.append("Shared asset:"+repasset.getSrcAssetType()+","+srcid+
								"is in not in source site;");
				}
				if (!foundnewsite){
					errbuf.append("Shared asset:"+repasset.getSrcAssetType()+","+srcid+
							"is in not in new site;");
				}
			}
        }
		return list;
	}   // end of verify method

    /**
     * Returns the logger shared by all instances, using the asset logging category.
     */
    private static Log getLog() {
        return asset_log;
    }	// end of getLog method

}	// end of ReplicateManager class
