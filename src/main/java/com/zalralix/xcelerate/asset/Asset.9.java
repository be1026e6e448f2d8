package com.zalralix.xcelerate.asset;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetManager;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.interfaces.IAbstractObject;
import com.zalralix.framework.objects.AbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.TreeCatalog;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionManager;
import com.zalralix.xcelerate.common.DimGroupValues;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.AssetExportTargetManagerFactory;
import com.zalralix.xcelerate.interfaces.EmbeddedReferenceTableFactory;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetExportTarget;
import com.zalralix.xcelerate.interfaces.IAssetExportTargetManager;
import com.zalralix.xcelerate.interfaces.IEmbeddedReferenceTable;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.interfaces.IPubTargetManager;
import com.zalralix.xcelerate.interfaces.PubTargetManagerFactory;
import com.zalralix.xcelerate.util.StringList;
import com.zalralix.xcelerate.util.TextTo;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class Asset extends AbstractObject implements IAsset, IAbstractNode, DimensionableAssetInstance,
		DimensionableAssetParentInstance {

	public static boolean useDimension = true;

	public static IList Children(ICS ics, String assettype, String assetid, String childobjecttype,
			String childobjectid, String childversion, String sNodeCode, String order, int deptype) {
		TrackList(ics, assettype, assetid, deptype);
		IList objectlist = AbstractNode.Lookup(ics, getRelationStorage(ics), assettype, TextTo.aLong(assetid), null);
		Long lNodeId = null;
		if (objectlist != null && objectlist.hasData()) {
			try {
				do {
					String parentid = objectlist.getValue("nparentid");
					if (parentid.equals("0")) {
						String sNodeid = objectlist.getValue("nid");
						lNodeId = TextTo.aLong(sNodeid);
						break;
					}
				} while (objectlist.moveToRow(1, 0));
			} catch (NoSuchFieldException ex) {
				getLog().error("Asset.Children " + ex, ex);
			}
		}
		if (lNodeId != null) {
			String sMessage;
			Long lObjectId = null;
			if (childobjectid != null) {
				try {
					lObjectId = Long.valueOf(childobjectid);
				} catch (NumberFormatException longFormatEx) {
					try {
						lObjectId = Double.valueOf(childobjectid).longValue();
					} catch (NumberFormatException doubleFormatEx) {
						sMessage = "Error: Asset.Children invalid object identifier " + childobjectid + ".";
						getLog().error(sMessage, doubleFormatEx);
						ErrorCode.Set(ics, -10006, sMessage);
						return null;
					}
				}
			}
			FTValList aValue = null;
			if (sNodeCode != null) {
				aValue = new FTValList();
				aValue.setValString("ncode", sNodeCode);
			}
			return TreeCatalog.GetChildren(ics, getRelationStorage(ics), lNodeId, childobjecttype, lObjectId, null, aValue,
					childobjecttype != null, order);
		}
		return null;
	}

	public static IList ChildTypes(ICS ics, String assettype, String assetid, String sListname) {
		Long lAssetId = null;
		if (assetid != null) {
			try {
				lAssetId = Long.valueOf(assetid.trim());
			} catch (NumberFormatException longFormatEx) {
				try {
					lAssetId = Double.valueOf(assetid).longValue();
				} catch (NumberFormatException doubleFormatEx) {
					lAssetId = null;
				}
			}
		}
		if (lAssetId == null) {
			String sMessage = "Error: Asset.ChildTypes invalid object identifier " + assetid + ".";
			getLog().error(sMessage);
			ErrorCode.Set(ics, -10006, sMessage);
			return null;
		}
		String query = "SELECT DISTINCT otype FROM " + getRelationStorage(ics) + " "
				+ "where nparentid IN (SELECT nid FROM " + getRelationStorage(ics) + " " + "WHERE oid=" + lAssetId
				+ ")";

		return ics.SQL(getRelationStorage(ics), query, sListname, -1, true, new StringBuffer());
	}

	private AbstractNode m_oAbstractNode = null;

	public String GetNodeCode() {
		if (m_oAbstractNode != null) return m_oAbstractNode.GetNodeCode(); else return null;
	}

	public Long GetNodeId() {
		if (m_oAbstractNode != null) return m_oAbstractNode.GetNodeId(); else return null;
	}

	public Integer GetNodeRank() {
		if (m_oAbstractNode != null) return m_oAbstractNode.GetNodeRank(); else return null;
	}

	public int Read(ICS ics, Long lNodeId) {
		LoadRelationNode(ics);
		if (m_oAbstractNode != null) {
			m_oAbstractNode.Read(ics, lNodeId);
		}
		ErrorCode.Set(ics, -108);
		return -108;
	}

	public void SetNodeCode(String sNodeCode) {
		if (m_oAbstractNode != null) m_oAbstractNode.SetNodeCode(sNodeCode);
	}

	public void SetNodeRank(Integer iNodeRank) {
		if (m_oAbstractNode != null) m_oAbstractNode.SetNodeRank(iNodeRank);
	}

	public void SetObject(IAbstractObject oAbstractObject) {
		if (m_oAbstractNode != null) m_oAbstractNode.SetObject(oAbstractObject);
	}

	public void SetParent(IAbstractNode oAbstractNode) {
		if (m_oAbstractNode != null) m_oAbstractNode.SetParent(oAbstractNode);
	}

	public String GetSiteNodeId(ICS ics) {
		return null;
	}

	public String GetExportPath(ICS ics, IAsset parentPage) {
		return GetExportPath(ics, parentPage, null);
	}

	public String GetExportPath(ICS ics, IAsset parentPage, Long targetid) {
		String result = null;
		try {
			String path = null;
			if (targetid != null) {
				IAssetExportTargetManager we = AssetExportTargetManagerFactory.make(ics);
				IAssetExportTarget exportdata = we.load(targetid, getAssetType(ics).getStorageName(), GetObjectId());
				path = exportdata.getPath();
			}
			if (path == null || path.equals("")) path = Get("path");
			if (path == null || path.equals("")) {
				if (parentPage == null)
					return null;
				else
					return parentPage.GetExportPath(ics, null);
			}
			path = path.replace('\\', '/');
			if (path.startsWith("/"))
				result = path;
			else
				result = '/' + path;
			if (result.endsWith("/") && !result.equals("/")) result = result.substring(0, result.length() - 1);
		} catch (Exception e) {
			if (!(e instanceof AssetException)) ics.SetErrno(-100);
			getLog().error(e, e);
		}
		return result;
	}

	public String GetFileName(ICS ics) {
		return GetFileName(ics, null, null);
	}

	public String GetFileName(ICS ics, IPubSession notUsed, Long targetid) {
		String fileName = null;
		String baseName = "";
		String suffix = "";
		try {
			if (targetid != null) {
				IAssetExportTargetManager we = AssetExportTargetManagerFactory.make(ics);
				IAssetExportTarget exportdata = we.load(targetid, getAssetType(ics).getStorageName(), GetObjectId());
				fileName = exportdata.getFileName();
			}
			if (fileName == null || fileName.equals("")) {
				fileName = Get("filename");
			}
			String assetId = GetObjectId().toString();
			if (fileName == null || fileName.equals("")) {
				fileName = assetId;
			}
			if (fileName.charAt(0) == '.') {
				baseName = assetId;
				suffix = fileName.substring(1, fileName.length());
			} else {
				int lastIndex = 0;
				int bestIndex = -1;
				while (lastIndex != -1) {
					lastIndex = fileName.indexOf(".", lastIndex + 1);
					if (lastIndex != -1)  bestIndex = lastIndex;
				}
				if (bestIndex != -1) {
					if (bestIndex == 1) {
						baseName = assetId;
					} else {
						baseName = fileName.substring(0, bestIndex);
					}
					suffix = fileName.substring(bestIndex + 1, fileName.length());
				} else {
					baseName = fileName;
					if (targetid != null) {
						IPubTargetManager tgtmgr = PubTargetManagerFactory.make(ics);
						IPubTarget pubtgt = tgtmgr.loadID(targetid.toString());
						if (pubtgt != null) {
							String factors = pubtgt.getFactors();
							if (factors != null) {
								FTValList args = Utilities.getParams(factors);
								suffix = args.getValString("SUFFIX");
							}
						}
					}
					if (suffix == null || suffix.equals("")) suffix = "html";
				}
			}
			ics.ClearErrno();
		} catch (Exception e) {
			if (!(e instanceof AssetException)) ics.SetErrno(-100);
			getLog().error(e, e);
		}
		return baseName + "." + suffix;
	}

	protected DimGroupValues m_DimParentValues = null;
	
	public boolean ReferencedBy(ICS ics, String listname, String embeddedRefList) {
		FTValList assetList = new FTValList();
		// check asset_relation tree for entries that are parents of this one
		// this will safely return no records if the asset doesn't exist in the relation table
		if (CanBeAssetChild(ics)) {
			String assetrelationtree = getRelationStorage(ics);
			String nidquery = 	"SELECT t0.oid,t0.otype "
					+ "FROM "
					+ assetrelationtree +" t0,"
					+ assetrelationtree +" t1 "
					+ "WHERE t0.nid=t1.nparentid AND t1.oid="+ GetObjectId()
					+ " AND t1.nparentid!=0";
			IList nidList = ics.SQL(assetrelationtree, nidquery, "temporary", -1, true, new StringBuffer());
			if (nidList != null && nidList.hasData()) {
				try {
					do {
						assetList.setValString(nidList.getValue("oid"), nidList.getValue("otype"));
					} while (nidList.moveToRow(1, 0));
				} catch (NoSuchFieldException e) {
						String msg = "Invalid "+getRelationStorage(ics)+" missing field";
						ErrorCode.Set(ics, -12001, msg);
						getLog().error(msg, e);
				}
			}
			if (nidList != null) ics.RegisterList(nidList.getName(), null);
		}
		
		DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
		DimensionableAssetManager dam = dsmf.getDimensionableAssetManager();
		for (DimensionableAssetInstance.DimensionParentRelationship parent : m_DimParentValues.getDimParents()) {
			if (parent.getParent().equals(getId())) {
				for (AssetId relative : dam.getRelatives(getId(), null)) {
					assetList.setValString(Long.toString(relative.getId()), relative.getType());
				}
			}
		}
	
		
		NotifyAssetTypesGetReferring(ics, assetList);
		DoubleStringList referers = new DoubleStringList(assetList.count(), "oid", "otype");

		Enumeration enumAssets = assetList.keys();
		int i = 0;
		while (enumAssets.hasMoreElements()) {
			String key = (String) enumAssets.nextElement();
			String type = assetList.getValString(key);
			referers.setRow(i, key, type);
			i++;
		}
		ics.RegisterList(listname, referers);
	
		if (embeddedRefList != null) {
			// now get the assets that reference this one through embedded references
			try {
				IEmbeddedReferenceTable ert = EmbeddedReferenceTableFactory.make(ics);
				IList embeddedList = ert.getReferencedBy(GetObjectType(), GetObjectId().toString());
				ics.RegisterList(embeddedRefList, embeddedList);
			} catch (AssetException ex) {
				getLog().error("Asset.ReferencedBy exception getting embedded asset references"+ ex);
			}
		}
		return referers.hasData();
	}
	
	  public static void notifyOfGetReferring(ICS ics, String assettype, Long assetid, String notifiedAssetType, FTValList referringAssets)
	  {

		if (assettype.equals("Dimension")) {
			DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
	    	AssetDimensionManager adm = dsmf.getAssetDimensionManager(notifiedAssetType);
	    	  java.util.Collection<AssetId> references = adm.getAssetsReferringToDimension(new AssetIdImpl("Dimension", assetid));
	    	for (Iterator<AssetId> iter = references.iterator(); iter.hasNext();){
	    		AssetId value = iter.next();
	    		referringAssets.setValString(new Long(value.getId()).toString(), value.getType());
	    	}
	      }
	  }
	  
	protected void NotifyAssetTypesGetReferring(ICS ics, FTValList assetlist) {
		String sTypeName = GetObjectType();
		Long lId = GetObjectId();
		
		FTValList emptyList= new FTValList();	
		IList assetTypeList = AssetType.List(ics, emptyList, null);
		if (assetTypeList != null) {
			do {
				AssetType at = new AssetType(ics, assetTypeList);
				Class implementor = at.getAssetClass();
				Class[] api = {ICS.class, String.class, Long.class, String.class, FTValList.class};
				Method m = null;
				try {
					m = implementor.getDeclaredMethod("notifyOfGetReferring", api);
					Object[] args = {ics, sTypeName, lId, at.getStorageName(), assetlist};
					m.invoke(null, args);
				} catch (Exception ex) {
					// assuming NoSuchMethodException or similar
				}
			} while (assetTypeList.moveToRow(1,0));
			ics.RegisterList(assetTypeList.getName(), null);
			ErrorCode.Clear(ics);
		}
	}
	
	public static IList GetReferencesToTypes(ICS ics, String assettypes, String excludelist) {
		try {
			if (assettypes != null && assettypes.length() > 0) {
				StringList types = new StringList(assettypes, ",");
				
				Hashtable assets = new Hashtable();
				String assetsqry = "Select id from ";
				for (int i=0; i<types.length(); i++) {
					String assettype = types.elementAt(i);
					IList list = ics.SQL(assettype, assetsqry + assettype, null, -1, true, new StringBuffer());
					if (list != null){
						for (int j = 0; list.moveToRow(3, j+1); j++) {
							assets.put(list.getValue("id"), assettype);
						}
						ics.RegisterList(list.getName(), null);
					}
				}
				StringBuffer assettypeqry = new StringBuffer("Select * from AssetType");
				if (excludelist != null && excludelist.length() > 0) {
					StringList excludetypes = new StringList(excludelist, ",");
					assettypeqry.append(" where assettype not in (");
					for (int i=0; i < excludetypes.length(); i++) {
						assettypeqry.append(quoteSQLString(ics, excludetypes.elementAt(i)));
						if (i + 1 < excludetypes.length()) assettypeqry.append(",");
					}
					assettypeqry.append(")");
				}
				IList assettypelist = ics.SQL("AssetType", assettypeqry.toString(), null, -1, true, new StringBuffer());
				FTValList assetList = new FTValList();
				if (assettypelist != null && assettypelist.hasData()) {
					int retval = NotifyGetReferringToAssets(ics, assettypelist, assets, assetList);
					if (retval != 0) ErrorCode.Set(ics, retval);
				}
				if (assettypelist != null) ics.RegisterList(assettypelist.getName(), null);
				DoubleStringList referers = new DoubleStringList(assetList.count(), "assetid", "assettype");
				Enumeration enumAssets = assetList.keys();
				int i = 0;
				while (enumAssets.hasMoreElements()) {
					String key = (String) enumAssets.nextElement();
					String type = assetList.getValString(key);
					referers.setRow(i, key, type);
					i++;
				}
				return referers;
			}
		} catch (NoSuchFieldException ex) {getLog().error(ex, ex);}
		return null;
	}

	public static int getAssetsReferringToAssets(ICS ics, String assettype, Hashtable assets, FTValList referringAssets) {
		int retval = 0;
		if (assets != null && assets.size() > 0) {
			Enumeration assetKeys = assets.keys();
			int count = 0;
			StringBuffer sb = new StringBuffer();
			while (assetKeys.hasMoreElements() && retval == 0) {
				if (count == 200) {
					retval = Asset.getReferringFromAssetRelation(ics, sb.toString(), referringAssets);
					count = 0;
					sb = new StringBuffer();
				}
				if (count > 0) sb.append(",");
				sb.append((String) assetKeys.nextElement());
				count++;
			}
			if (count > 0 && retval == 0) retval = Asset.getReferringFromAssetRelation(ics, sb.toString(), referringAssets);
			if (useDimension(ics, assettype)){
				DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
				DimensionableAssetManager dam = dsmf.getDimensionableAssetManager();
				assetKeys = assets.keys();
				while (assetKeys.hasMoreElements()) {
					AssetId id = new AssetIdImpl(assettype, Long.valueOf((String) assetKeys.nextElement()));
					for (DimensionableAssetInstance.DimensionParentRelationship parent : dam.getParents(id)) {
						// only relationships in which this asset is the parent
						if (id.equals(parent.getParent())) {
							java.util.Collection<AssetId> relatives = dam.getRelatives(parent.getParent(), null);
							for (AssetId referer : relatives) {
								referringAssets.setValString(String.valueOf(referer.getId()), referer.getType());
							}
						}
					}
				}
			}
		}
		
		return retval;
	}
	protected static int getReferringFromAssetRelation(ICS ics, String ids, FTValList assetList) {
		int retval = 0;
		String assetrelationtree = getRelationStorage(ics);

		String nidquery = 	"SELECT oid,otype "
			+ "FROM "
			+ assetrelationtree +" t0 "
			+ "WHERE EXISTS"
			+ "(Select 'x' FROM "
			+ assetrelationtree
			+" WHERE t0.nid="+ assetrelationtree +".nparentid AND "+assetrelationtree+".nparentid!=0 "
			+ "AND "+assetrelationtree+".oid IN ("+ids+"))";
		IList nidList = ics.SQL(assetrelationtree, nidquery, null, -1, true, new StringBuffer());
		if (nidList != null && nidList.hasData()) {
			try {
				do {
					assetList.setValString(nidList.getValue("oid"), nidList.getValue("otype"));
				} while (nidList.moveToRow(1, 0));
			} catch (NoSuchFieldException e) {
					String msg = "Invalid "+getRelationStorage(ics)+" missing field";
					retval = -12001;
					ErrorCode.Set(ics, -12001, msg);
					getLog().error(msg, e);
			}
		}
		if (nidList != null)
			ics.RegisterList(nidList.getName(), null);
		else
			retval = ErrorCode.Get(ics);
		
		return retval;
	}
	
	public static int NotifyGetReferringToAssets(ICS ics, IList assettypes, Map assets, FTValList assetlist) {
		int retval = 0;

		if (assettypes == null) return retval;

		do {
			AssetType at = new AssetType(ics, assettypes);
			String classname = at.Get("logic");
			try {
				Class c = Class.forName(classname);
				String assettype = at.getStorageName();
				Class api[] = {ICS.class, String.class, Hashtable.class, FTValList.class};
				Method m = c.getMethod("getAssetsReferringToAssets", api);
				Object[] args = {ics, assettype, assets, assetlist};
				retval = ((Integer) m.invoke(null, args)).intValue();
			} catch (ClassNotFoundException ex) {
				retval = -10001;
				ErrorCode.Set(ics, -10001, ex.getMessage());
				String sMessage = "Error: could not find class " + classname + " in Asset.NotifyOfGetReferringToAssets()"
						+ ex.getMessage() + " pagename:" + ics.GetVar("pagename");
				getLog().error(sMessage, ex);
			} catch (NoSuchMethodException ex) {
				retval = -10002;
				ErrorCode.Set(ics, -10002, ex.getMessage());
				String sMessage = "Error: could not find method getAssetsReferringToAssets in Asset.NotifyOfGetReferringToAssets())"
						+ ex.getMessage() + " pagename:" + ics.GetVar("pagename");
				getLog().error(sMessage, ex);
			} catch (InvocationTargetException ex) {
				Throwable x = ex.getTargetException();
				retval = -10003;
				ErrorCode.Set(ics, -10003, ex.getMessage());
				String sMessage = "Error: error invoking method getAssetsReferringToAssets in Asset.NotifyOfGetReferringToAssets()"
						+ ex.getMessage() + " pagename:" + ics.GetVar("pagename");
				getLog().error(sMessage, x);
			} catch (Exception ex) {
				retval = -10003;
				ErrorCode.Set(ics, -10003, ex.getMessage());
				String sMessage = "Error: error invoking method getAssetsReferringToAssets in Asset.NotifyOfGetReferringToAssets()"
						+ ex.getMessage() + " pagename:" + ics.GetVar("pagename");
				getLog().error(sMessage, ex);
			}
		} while (assettypes.moveToRow(1, 0) && retval == 0);
		if (retval == 0) ErrorCode.Clear(ics);
		return retval;
	}

	public int UndoCheckOut(ICS ics, boolean bRevert) {
		GetRevision(ics);
		int result = 0;
		result = super.UndoCheckOut(ics, bRevert);
		try {
			if (result == 0) {
				String sStatus = Get("status");
				boolean bVoidedAsset = sStatus.equals("VO");
				IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);
				approvalsystem.noteAssetUndoCheckout(getAssetType(ics).getStorageName(), GetObjectId(), GetObjectVersion(),
						Get("updateddate"), bVoidedAsset);
				ErrorCode.Clear(ics);
			}
		} catch (AssetException e) {
			getLog().error("Error in " + "Asset:UndoCheckOut " +
					"undoing checkout of " + getAssetType(ics).getStorageName() + " with id " +
					GetObjectId() + " : " + e.getMessage(), e);
		}
		return result;
	}
}
