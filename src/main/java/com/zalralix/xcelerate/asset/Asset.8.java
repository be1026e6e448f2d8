package com.zalralix.xcelerate.asset;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.zalralix.basic.common.TripleStringList;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractContent;
import com.zalralix.framework.objects.AbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionManager;
import com.zalralix.xcelerate.common.AssetRatingManager;
import com.zalralix.xcelerate.common.DimParentManager;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.RatableUtil;
import com.zalralix.xcelerate.util.StringList;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class Asset 
	extends AbstractObject 
	implements IAsset, IAbstractNode, DimensionableAssetInstance, DimensionableAssetParentInstance {

	private AbstractNode m_oAbstractNode = null;
	private boolean m_bMayHaveAbstractNode = true;
	private boolean m_bChildrenLoaded = true;
	
	protected AssetAssociations m_AssetAssociations = new AssetAssociations();
	
	private boolean m_bAssetPubLoaded = true;
	/**
	 * pubids that are still pending to be added into AssetPublication
	 */
	protected Hashtable pendingPubList = new Hashtable();
	
	/**
	 * Lists the publications this asset belongs to. If the asset is shared
	 * with all sites, a one-row list for site 0 is returned instead.
	 * 
	 * @param ics	standard ICS
	 * @param assetid the id of the asset to query for
	 * 
	 * @return IList list of publications this asset belongs to
	 */
	public static IList Sites(ICS ics, String assettype, String assetid, String sListname, Long lPubId) {
		IList sites = null;
		
		// the id goes into the SQL text, so only a numeric id is accepted
		Long lAssetId = TextTo.aLong(assetid);
		if (lAssetId == null)
			return null;
		
		// check to see if the asset belongs to the 'all' site
		String anysitequery =
				"SELECT  * FROM AssetPublication where pubid=0 and assetid="+lAssetId.toString();
		
		IList anysite = ics.SQL("AssetPublication", anysitequery, null, -1, true,
				new StringBuffer());

		// A row with pubid 0 marks the asset as shared with all sites, so one synthetic row for
		// site 0 is registered under sListname instead of the real publication rows.
		if ((anysite != null) && anysite.hasData()) {
			TripleStringList rlist = new TripleStringList(1,"id","name","description");
			rlist.setRow(0,"0",XcelErrorCode.translate(ics, null, "dvin/UI/AssetMgt/AllSites"),
				XcelErrorCode.translate(ics, null, "dvin/UI/AssetMgt/AssetAccessibleInAllSites"));
			rlist.rename(sListname);
			ics.RegisterList(sListname, rlist);
			sites = rlist;
		}
		else {

			String query =
				"SELECT Publication.* FROM Publication,AssetPublication where "
				+ "AssetPublication.assetid=" + lAssetId.toString()
				+ " AND " + "AssetPublication" + ".assettype="+Asset.quoteSQLString(ics, assettype)
				+ " AND " + "AssetPublication" + ".pubid=" + "Publication" + ".id";
			// With lPubId given, the list is limited to that site plus site 0.
			if (lPubId != null)
				query += " AND (Publication.id=" + lPubId.toString() + " OR "
					+ "Publication" + ".id=0 )";
			sites = ics.SQL("AssetPublication", query, sListname, -1, true,
				new StringBuffer());
		}
		
		// clear it if it was initialized.
		if (anysite != null)
			ics.RegisterList(anysite.getName(), null);
		return sites;
	}

	@Override
	public void AddSite(ICS ics, String pubid) {
		if (m_bAssetPubLoaded == false) {
			String msg = "Asset:AddSite asset is not fully loaded, so asset sites cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, -12070, msg);
		}
		// Null pubid fails here. Pubid "0" wipes every pending site, but a later AddSite with
		// another pubid still leaves "0" in the list.
		if(pubid.equals("0")) {
			// 0 means all sites, so all other sites are dropped
			pendingPubList.clear();
		}
		// Key and value are the same string, so adding a pubid twice leaves a single entry.
		pendingPubList.put(pubid, pubid);
	}

	@Override
	public void RemoveSite(ICS ics, String pubid) {
		if (m_bAssetPubLoaded == false) {
			String msg = "Asset:RemoveSite asset is not fully loaded, so asset sites cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, -12070, msg);
		}
		pendingPubList.remove(pubid);
	}

	@Override
	public boolean isSharedAnySite(ICS ics) {
		setPubidIfNone(ics);
		Enumeration enoom = pendingPubList.keys();
		while(enoom.hasMoreElements()){
			String pubid = (String)enoom.nextElement();
			if(pubid.equals("0")) return true;
		}
		return false;
	}
	
	@Override
	public String[] getSiteNames(ICS ics){
		List<String> pubnames = new ArrayList<String>();
		try{
			setPubidIfNone(ics);
			Enumeration enoom = pendingPubList.keys();
			int i=0;
			while(enoom.hasMoreElements()){
				String pubid = (String)enoom.nextElement();
				// Site "0" stands for every publication; all names are listed and the scan stops,
				// keeping names already collected.
				if(pubid.equals("0")){
					// 0 means all sites: list every publication
					IList pubs = Publication.List(ics, new FTValList(),null);
					int numRows = pubs.numRows();
					for(int j=0;j<numRows;j++){
						pubnames.add(pubs.getValue("name"));
						pubs.moveToRow(1, 0);
					}
					break;
				}
				else {
					FTValList where = new FTValList();
					where.setValString("id", pubid);
					IList pubs = Publication.List(ics, where,null);
					// A pubid with no matching publication is left out rather than reported.
					if (pubs != null && pubs.hasData()) {
						pubnames.add(pubs.getValue("name"));
					}
					i++;
				}
			}
		}
		catch (NoSuchFieldException ex) {
			getLog().error(ex, ex);
		}
		return (String[]) pubnames.toArray(new String[0]);
	}
	
	@Override
	public int AddToAssetPublication(ICS ics, String pubids){
		AbstractContent assetPub = null;
		String assetid = "assetid";
		int errVal = 0;
		
		AssetType type = this.getAssetType(ics);
		String typeName = type.getStorageName();
		if(pubids!=null){
			// pubids is a semicolon-separated list; one AssetPublication row with a fresh
			// generated id is saved per entry.
			StringList pubs = new StringList(pubids, ";");
			for(int i =0; i<pubs.length(); i++ ){
				assetPub = new AbstractContent("AssetPublication");
				assetPub.Set(assetid, GetObjectId().toString());
				assetPub.Set("assettype", typeName);
				
				String sPubid =pubs.elementAt(i);
				Long pubid = TextTo.aLong(sPubid);
				if(pubid != null){
					assetPub.Set("pubid", sPubid);
					assetPub.Set("id", ics.genID(true));
					errVal = assetPub.Save(ics);
					if(errVal != 0){
						String errmsg = "Asset.AddToAssetPublication: Error "+errVal+" attempting to add to publication '"+sPubid+"' for asset of type "
								+typeName+ " with id "+GetObjectId();
						errVal = -12065;
						ErrorCode.Set(ics, -12065, errmsg);
						getLog().error(errmsg);
					}
				}
				else {
					String errmsg = "Asset.AddToAssetPublication: Can not add to publication '"+sPubid+"' for asset of type "
							+typeName+ " with id "+GetObjectId();
					errVal = -12018;
					ErrorCode.Set(ics, -12018, errmsg);
					getLog().error(errmsg);
				}
			}
		}
		else {
			errVal = -12018;
			ErrorCode.Set(ics, errVal);
			getLog().error("Asset.AddToAssetPublication : No publication provided for asset of type "
					+typeName+ " with id "+GetObjectId());
		}
		return errVal;
	}

	@Override
	public int UpdateAssetPublication(ICS ics){
		int errVal = 0;

		// Nothing is written unless the publication list was loaded.
		if (m_bAssetPubLoaded) {
			// Work on a copy so that matching stored rows can be struck off without emptying
			// pendingPubList; whatever is left after the loop is exactly the set of new
			// publications.
			Hashtable requestedPubs = (Hashtable) pendingPubList.clone();
			
			FTValList inList = new FTValList();
			inList.setValString("assetid", GetObjectId().toString());
			inList.setValString("assettype", GetObjectType());
			AbstractContent obj = new AbstractContent("AssetPublication");
			// check all current publications list
			// if not in pending list, delete it
			IList list = obj.List(ics, inList, null, "AssetPublication");
			if (list != null) {
		
				do {
					String pubentry = null;
					try {
						pubentry = list.getValue("pubid");
					}
					catch (NoSuchFieldException e) {
						getLog().error(e, e);
					}
					
					boolean inRequestedList = ((requestedPubs.get(pubentry) != null) ? true : false);
					
					if(!inRequestedList) {
						// delete this 
						AbstractContent assetPubItem = new AbstractContent("AssetPublication");
						assetPubItem.Gather(ics, list, true);
						int error = assetPubItem.Delete(ics);
						if(error!=0) errVal =error;
					}
					else {
						// Already stored, so drop it from the copy; only unmatched entries are
						// inserted below.
						requestedPubs.remove(pubentry);
					}
				} while (list.moveToRow(1, 0));
				ics.RegisterList(list.getName(), null);
			}
			
			if(requestedPubs.size()>0) {  //those are the new entries;
				// Hashtable.contains tests values, not keys; it finds "0" here only because
				// AddSite stores each pubid as both key and value.
				if(!requestedPubs.contains("0")){
					Enumeration enoom = requestedPubs.keys();
					while(enoom.hasMoreElements()){
						String newpubid = (String)enoom.nextElement();
						errVal = AddToAssetPublication(ics,newpubid);
						// Stops at the first publication that fails to be added.
						if(errVal!=0) break;
					}
				}
				else {
					// When "0" is among the new entries, only the all-sites row is added and every
					// other new pubid is skipped.
					errVal = AddToAssetPublication(ics,"0");
				}
			
			}
			ics.SetErrno(errVal);
		}
		return errVal;
	}
	
	protected int RemoveFromAssetPublication(ICS ics){
		int result = 0;
		FTValList inList = new FTValList();
		inList.setValString("assetid", GetObjectId().toString());
		inList.setValString("assettype", GetObjectType());
		AbstractContent obj = new AbstractContent("AssetPublication");
		IList list = obj.List(ics, inList, null, "AssetPublication");
		if (list != null) {
	
			do {
				AbstractContent assetPubItem = new AbstractContent("AssetPublication");
				assetPubItem.Gather(ics, list, true);
				int error = assetPubItem.Delete(ics);
				// Every row is attempted; the last non-zero delete result is kept.
				if(error!=0) result =error;
			} while (list.moveToRow(1, 0));
			ics.RegisterList(list.getName(), null);
		}
		// The ics error code is cleared even when a delete failed; the failure is reported only
		// through the return value.
		ErrorCode.Clear(ics);
		return result;
		
	}
	
	
    /** 
     * Mirrors the asset as part of the mirror to publish subsystem, but primarily
     * mirrors all associations: child assets.
     * 
     * @param ics       standard request information
     * @param session   the current publishing session
     * @param mirrorQueue the queue the rows are sent to
     */
    @Override
    public void mirror(ICS ics, IPubSession session, MirrorQueue mirrorQueue) {
    	DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);

    	// Select AssetPublication and dump
		mirrorQueue.sendRow(ics, "AssetPublication", "assetid", GetObjectId());
  		
  			// load the status field
  			Get("status");   						
    	// Loads the relation node first, so the subtree below can be sent.
    	LoadAllChildren(ics);
    	
    		// An asset with no relation node has no child rows to send.
    		if (m_oAbstractNode != null)
    			mirrorQueue.sendSubtree(ics, getRelationStorage(ics), m_oAbstractNode.GetNodeId());

    		AssetDimensionManager admgr = dsmf.getAssetDimensionManager(getAssetType(ics).getStorageName());
    		admgr.mirror(java.util.Collections.singletonList(getId()), session, mirrorQueue);
    		
    		DimParentManager dtm = dsmf.getDimGroupManager(getAssetType(ics).getStorageName());
    		dtm.mirror(java.util.Collections.singletonList(getId()), session, mirrorQueue);
    		
    		// Rating rows are mirrored only for ratable asset types.
    		if(RatableUtil.getInstance().isRatableAssetType(ics,  getAssetType(ics).getStorageName())){
    			AssetRatingManager arm = new AssetRatingManager(ics, getAssetType(ics).getStorageName());
    			arm.mirror(java.util.Collections.singletonList(getId()), session, mirrorQueue);
    		}
    }
    
    /** 
     * Mirrors the assets as part of the mirror to publish subsystem, but primarily
     * mirrors all associations: child assets.
     * 
     * @param ics       standard request information
     * @param session   the current publishing session
     * @param mirrorQueue the queue the rows are sent to
     */
    public static void mirrorAll(ICS ics, IPubSession session, MirrorQueue mirrorQueue, String sAssetType, String assetids, char delim) {
  		IAsset[] assets = callLoadAll(ics, sAssetType, assetids, delim, null, 2);
  		if(assets == null)
  			return;
  		
  		// Assets that fail to load come back as null and are skipped.
  		for(IAsset asset: assets)
  			if(asset != null)
  				asset.mirror(ics, session, mirrorQueue);
  	}
    
    /** 
     * Entry point for when a mirror begins; does nothing.
     * 
     * @param ics 		standard request information
     * @param assetType	the asset that is about to be mirrored
     * @param session	the current publishing session
     * 
     * @return true... it always good to start mirror action
     */
	public static boolean mirrorBegin(ICS ics, AssetType assetType, IPubSession session) {
		return true;	// By default
	}

    /** 
     * Entry point for when a mirror ends; does nothing.
     * 
     * @param ics 		standard request information
     * @param assetType	the asset that was mirrored
     * @param session	the current publishing session
     * @param queue 	the populated mirror queue
     * 
     * @return true... it always good to end mirror action
     */
	public static boolean mirrorEnd(ICS ics, AssetType assetType, IPubSession session, MirrorQueue queue) {
		return true;
	}

    /** 
     * Entry point for when a mirror aborts; does nothing.
     * 
     * @param ics 		standard request information
     * @param assetType	the asset that was being mirrored
     * @param session	the current publishing session
     * @param queue 	the populated mirror queue
     * 
     * @return true... it always good to abort mirror action
     */
	public static boolean mirrorAbort(ICS ics, AssetType assetType, IPubSession session, MirrorQueue queue) {
		return true;
	}
	
	/**
	 * Query the child property of the asset type. 
	 *  
	 */
	@Override
	public boolean CanBeAssetChild(ICS ics){
		AssetType at = getAssetType(ics);
		// True only when the type's CANBECHILD value equals CANBECHILDTRUE.
		if(at.Get(AssetType.CANBECHILD).equals(AssetType.CANBECHILDTRUE)){
			return true;
		}
		else return false;
	}
	/**
	* Adds a child asset to this asset's associations.
	*
	* @param ics standard ICS handler
	* @param oIChildObject the child object
	* @param sAssociationName the association name to identify parent associations
	* @param iRank rank of the relation in the parent
	* @return 0 for success else error code
	*/
	@Override
	public int addChild(ICS ics, IAsset oIChildObject, String sAssociationName,
			Integer iRank) {
		return addChild(ics, oIChildObject.GetObjectType(), oIChildObject.GetObjectId(), sAssociationName, iRank);
	}

	/**
	 * Adds a child asset to this asset's associations.
	 * 
	 * @param ics
	 *            standard ICS handler
	 * @param objType
	 *            the asset type
	 * @param objId
	 *            the child Id
	 * @param sAssociationName
	 *            the association name to identify parent associations
	 * @param iRank rank of the relation in the parent
	 * @return 0 for success else error code (-12017 if the asset would be its own child)
	 */
	@Override
	public int addChild(ICS ics, String objType, Long objId, String sAssociationName,
			Integer iRank) {
		// Clears a leftover -500 errno so it is not taken as a failure of this call.
		if (ics.GetErrno() == -500){
			ics.ClearErrno();
		}
		if (m_bChildrenLoaded == false) {
			String msg = "Asset:addChild asset is not fully loaded, so asset references cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, -12070, msg);
			return -12070;
		}
		
		AbstractNode node = null;

		// an asset cannot be its own child
		if (objId.equals(GetObjectId()) && objType.equals(GetObjectType())) {
			ErrorCode.Set(ics, -12017);
			return -12017;
		}

		LoadRelationNode(ics);

		// A missing rank defaults to 1.
		int rank = (iRank == null) ? 1 : iRank.intValue();

		// The parent is left null when the asset has no relation node yet; this only stages the
		// child, and childSave writes it.
		node = new AbstractNode(getRelationStorage(ics), (m_oAbstractNode != null) ? m_oAbstractNode.GetNodeId() : null, objType,
				objId, null, Integer.valueOf(rank), sAssociationName);

		// Staged only; nothing is written until childSave runs.
		m_AssetAssociations.addAsset(node);
		return 0;
	}

	/**
	 * Removes child associations, selected by association name ("-" for
	 * unnamed), asset type and child id; a null argument matches all.
	 *
	 * @param ics standard ICS information
	 * @return 0 if everything is fine, else an error
	 */
	@Override
	public int removeChild(ICS ics, Long lChildId, String sAssetType, Integer iObjVersion, String sNodeCode) {
		if (m_bChildrenLoaded == false) {
			String msg = "Asset:RemoveMembers asset is not fully loaded, so asset references cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, -12070, msg);
			return -12070;
		}

		// nothing to delete without a relation node
		LoadRelationNode(ics);
		// Without a relation node there is nothing to remove, and 0 is still returned.
		if (m_oAbstractNode != null) {
			if (sNodeCode != null) {
				// "-" selects the unnamed association, stored under the name
				// "Association-unnamed".
				if (sNodeCode.equals("-")) { // unamed association
					if (lChildId != null) // remove one id
						m_AssetAssociations.deleteAssociation("Association-unnamed", lChildId.toString());
					else if (sAssetType != null) // remove all from type
						m_AssetAssociations.deleteAssociationWithCodeType("Association-unnamed", sAssetType);
					else // remove all
						m_AssetAssociations.deleteAll("Association-unnamed");
				}
				else {
					if (lChildId != null) // remove one id
						m_AssetAssociations.deleteAssociation(sNodeCode, lChildId.toString());
					else if (sAssetType != null) // remove all from type
						m_AssetAssociations.deleteAssociationWithCodeType(sNodeCode, sAssetType);
					else // remove all
						m_AssetAssociations.deleteAll(sNodeCode);
				}
			}
			else { // all named associations
				if (sAssetType != null) {
					if (lChildId != null) // remove one id
						m_AssetAssociations.deleteAssociationWithTypeChildId(sAssetType, lChildId.toString());
					else // remove all from type
						m_AssetAssociations.deleteAssociationWithType(sAssetType);
				}
				else {
					if (lChildId != null) // remove all of this ID
						m_AssetAssociations.deleteAssociationWithChildId(lChildId.toString());
					else // remove all
						m_AssetAssociations.deleteAll();
				}
			}
		}			
		return 0;
	}

	/**
	 * Clears out the associations with the given name ("-" for unnamed).
	 *
	 * @param ics standard ICS information
	 * @return 0 if everything is fine, else an error
	 */
	@Override
	public int clearChildren(ICS ics, String sNodeCode) {
		if (m_bChildrenLoaded == false) {
			String msg = "Asset:RemoveMembers asset is not fully loaded, so asset references cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, -12070, msg);
			return -12070;
		}
		int retval = 0;
		// A null association name changes nothing and returns -10010.
		if (null != sNodeCode) {
			if (sNodeCode.equals("-")) // unamed association
				m_AssetAssociations.deleteAll("Association-unnamed");
			else
				m_AssetAssociations.deleteAll(sNodeCode);
		}
		else
			retval = -10010;

		return retval;
	}

	/**
	 * Looks for variables in the CS form, named
	 * <prefix>:<association>:assettype (required) and
	 * <prefix>:<association>:id (optional, the Id of a child).
	 * For each association, a child given with an id is added to the
	 * pending associations; an existing association given without an
	 * id is marked for deletion.
	 *
	 * @param ics the CAS request handler
	 * @param sPrefix the current prefix
	 * @param sAssociationList a semicolon-delimited list of association names
	 *
	 */
	@Override
	public void childGather(ICS ics, String sPrefix, String sAssociationList) {

		int errorCode = 0;

		LoadRelationNode(ics);

		if (sAssociationList != null) {

			for (Enumeration enumeration = new StringTokenizer(sAssociationList, ";");
				(enumeration.hasMoreElements() && (errorCode == 0));
				) {

				boolean bDeleteChild = false; // Determines whether to assume a delete, or an insert

				String sAName = (String) enumeration.nextElement();
				String sFullName = sPrefix + ":" + sAName;
				String sChildId = sFullName + ":" + "id";
				String sChildAssetType = sFullName + ":" + "assettype";
				String sChildAssetTypeVal = ics.GetVar(sChildAssetType); //First, get assettype, id is optional
				Long lChildId = null;

				// A missing assettype ends the whole gather; associations already staged from
				// earlier names stay staged.
				if (sChildAssetTypeVal == null) {
					errorCode = -10004;
					getLog().error("ASSET.CHILDGATHER: child assettype missing");
					return;
				}

				String sChildIdVal = ics.GetVar(sChildId);
				lChildId = TextTo.aLong(sChildIdVal);

				if (lChildId != null) {
					// an asset cannot be its own child
					if ((lChildId.equals(GetObjectId()))
						&& sChildAssetTypeVal.equals(GetObjectType())) {
						errorCode = -12017;
						getLog().error("ASSET.CHILDGATHER: cannot make asset a child of itself");
						return;
					}
				}

				if (errorCode == 0) {
					AbstractNode relation = null;
					if (m_oAbstractNode != null) {
						IList childlist = m_oAbstractNode.Children(ics, sChildAssetTypeVal, null, null, sAName, null);
						if (childlist != null) {
							relation = new AbstractNode(getRelationStorage(ics));
							relation.Gather(ics, childlist, true);
							if (lChildId != null) {
								IAsset iChild = (IAsset)Load(ics, lChildId, null, false, sChildAssetTypeVal);
								if (iChild != null) {
									relation.SetObject(iChild);
								}
								else
									errorCode = ErrorCode.Get(ics);

							}
							else
								bDeleteChild = true;

							// Keep the error code from the child load across RegisterList and
							// restore it afterwards, so unregistering the list does not hide it.
							int err = ErrorCode.Get(ics);
							ics.RegisterList(childlist.getName(), null);
							ErrorCode.Set(ics, err);
						}
						else if (ErrorCode.Get(ics) == -111){
							ErrorCode.Clear(ics);
						}
					}

					// No existing association matched, so a new one is staged with no parent and
					// no rank.
					if ((relation == null) && (lChildId != null))
						relation =
							new AbstractNode(
								getRelationStorage(ics),
								null,
								sChildAssetTypeVal,
								lChildId,
								null,
								null,
								sAName);

					if (relation != null) {
						if (bDeleteChild)
							AddToDeleteChildList(relation);
						else
							AddToPendingChildList(relation);
					}
				}
			}
		}
	}

	@Override
	public IAssetAssociation[] GetAssetAssociations() {
		// List of associations to be added to asset (association may already exist)
		return m_AssetAssociations.getAdds();
	}
	
    /**
     * Deletes the stored relations that are not among the associations
     * to be added, then saves the remaining new associations.
     * Returns 0 or an error code.
     */
	public int childSave(ICS ics, boolean bSaveAfterMirrorPublish) {
		int errorCode = 0;

		// Without loaded children or an object id nothing is saved, and this still reports
		// success.
		if (m_bChildrenLoaded == false || GetObjectId() == null) {
			return errorCode;
		}
		IAssetAssociation[] assocs = m_AssetAssociations.getAdds();// Association to be added (Removed associations were done by Asset.RemoveChild)
		
		// With nothing to add and no relation node there is nothing stored to compare against, so
		// the save is skipped unless saving after a mirror publish.
		if (bSaveAfterMirrorPublish == false && assocs.length == 0 && m_oAbstractNode == null)
			return 0;
		
		IList relations;
		
		relations = Children(ics, null, null, null, null, null); // Get all the associations
		if (ErrorCode.Get(ics) == -111) {
			ErrorCode.Clear(ics);
		}
		
		if (relations != null && relations.hasData()) {
			for (int j = 0; relations.moveToRow(3, j + 1); j++) {
				IAbstractNode node = (IAbstractNode) AbstractNode.Load(ics, relations, "AssetRelationTree");
				boolean deleteit = true;
				for(int i = 0; i < assocs.length; i++){//Find out if association is in the list of the ones to be saved
					AssetAssociation existing = new AssetAssociation(node); 
					if(assocs[i] != null && (existing).equals(assocs[i])){ // Found it
						// Check to make sure the asset is still there and not void.
						FTValList where = new FTValList();
						where.setValString("id", assocs[i].getChildId().toString());
						IList relation = List(ics, where,null, assocs[i].getChildType(), null, true);
						if ((bSaveAfterMirrorPublish || (relation != null && relation.hasData()))) { // connected asset exists.
							deleteit = false;// do not delete
						}
						else {
							getLog().error("Asset.Save relation with asset type, " + assocs[i].getChildType() + " and id, " + assocs[i].getChildId()
								+ " can not be found or is marked void. Relation is not saved.");
						}
							
						// Null out matched entries so the insert loop below saves only
						// associations that are not stored yet.
						assocs[i] = null;
						break;
					}
				}
				// A stored relation is removed when it is not among the adds, or when its child
				// asset could not be found; bSaveAfterMirrorPublish skips that lookup.
				if (deleteit) {
					node.Delete(ics);
				}
			}
		}
		
		if ((assocs.length > 0) && (errorCode == 0)) {
			// The parent relation node is created only once there is something to attach to it.
			if (m_oAbstractNode == null) {
				m_oAbstractNode =
					new AbstractNode(
						getRelationStorage(ics),
						null,
						GetObjectType(),
						GetObjectId(),
						null,
						null,
						null);
				errorCode = m_oAbstractNode.Save(ics);
				m_bMayHaveAbstractNode = true;
			}
			if (errorCode == 0) {
				for(int i = 0; i < assocs.length; i++){
					if(assocs[i] != null){
						FTValList where = new FTValList();
						where.setValString("id", assocs[i].getChildId().toString());
						IList relation = null;
						// built-in types ("@@" prefix) are not looked up
						if (!assocs[i].getChildType().startsWith("@@")) {
							relation = List(ics, where, null, assocs[i].getChildType(), null, true);
						}
						if (!(assocs[i].getChildType().startsWith("@@")) && !bSaveAfterMirrorPublish
							&& (relation == null || (relation != null && !relation.hasData()))) {
							getLog().warn("Asset.Save relation with asset type, " 
								+ assocs[i].getChildType() + " and id, " 
								+ assocs[i].getChildId()
								+ " can not be found or is marked void. Relation is not saved.");
						}
						else {
							IAbstractNode childNode =
								new AbstractNode(getRelationStorage(ics),
								null, assocs[i].getChildType(), assocs[i].getChildId(), null, Integer.valueOf(assocs[i].getRank()), 
									assocs[i].getCode());// Create a new one
							childNode.SetParent(m_oAbstractNode);
							int result = childNode.Save(ics);
							// Keeps going after a failed save; the returned code is the last
							// failure.
							if (result != 0)
								errorCode = result;
						} 
					}
	
				}
			}
		}	
		return errorCode;
	}

	protected void AddToPendingChildList(AbstractNode newChild) {
		m_AssetAssociations.addAsset(newChild);
	}

	protected void AddToDeleteChildList(AbstractNode newChild) {
		m_AssetAssociations.deleteAssociation(newChild);
	}

	@Override
	public IList Children(
		ICS ics,
		String sObjectType, // null:  Any link,  otherwise restricts the type of relationship
		Long lObjectId, // null:  Any child, otherwise restricts a particular child
		Integer iObjectVersion,
		String sNodeCode,
		String sOrder) {

		LoadRelationNode(ics);

		if (m_oAbstractNode != null)
			return m_oAbstractNode.Children(
				ics,
				sObjectType,
				lObjectId,
				iObjectVersion,
				sNodeCode,
				sOrder);
		
		// -111 with a null list means the asset has no relation node; callers such as childSave
		// and childGather clear this code.
		ErrorCode.Set(ics, -111);
		return null;
	}
}
