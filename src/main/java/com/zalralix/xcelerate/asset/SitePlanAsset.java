package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.ralbevex.mobility.util.MobilityUtils;
import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.ISitePlan;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.site.SitePlanNode;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 * Provides interfaces to access asset (using asset API).
 */
public class SitePlanAsset extends AMAsset implements ISitePlan
{
	/**
	 * Names of the three site-plan-tree fields that getAttributeDefs adds as metadata attributes.
	 */
	private static final long serialVersionUID = 933847239111L;
	public static final String SPT_PARENT = "SPTParent";
	public static final String SPT_RANK = "SPTRank";
	public static final String SPT_NODECODE = "SPTNCode";
	public static final String STANDARD_TYPE_NAME = "SitePlan";
	
	/** 
	 * The site plan node associated with this site plan - the object is a
	 * placeholder for the implied SitePlanTree row 
	 */
	private SitePlanNode m_oNode = null;

	/** 
	 * Constructs the asset with assettype initialized.
	 */
	protected SitePlanAsset(ICS ics, AssetType type)
	{
		this(ics, type, (Long)null);
	}

	/** 
	 * Constructs the asset with assettype and ID (of object) initialized.
	 */
	protected SitePlanAsset(ICS ics, AssetType type, Long id)
	{
		super(ics, type, id);
		// Every instance starts with an empty node. ReadNode sets it to null when no tree row is
		// found, so Void, Delete, GetParent and Save check for null before using it.
		m_oNode = new SitePlanNode();
	}

	/** 
	 * Creates concrete asset instance.
	 *
	 */
	public static IAbstractBase Create(ICS ics, String sAssetType)
	{
		return Create(ics, sAssetType, null);
	}

	/** 
	 * Creates concrete asset instance.
	 */
	public static IAbstractBase Create(ICS ics, String sAssetType, Long id)
	{
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null)
			return null;
		return new SitePlanAsset(ics, at, id);
	}

	public static void getPubDepsAll(ICS ics, String assetType,
			IAsset[] assets, AssetList list, String listname)
	{
		IAsset asset = null;
		for (int i=0; i<assets.length; i++)
		{
			asset = assets[i];
			// Each asset adds its own dependencies to the shared list; the list name is not passed
			// on.
			asset.getPubDependencies(ics, list);
		}
	}

	public static void getPubDepsAll(ICS ics, String assetType, String ids,
			char delim, AssetList list, String listname)
	{
		Asset.getPubDepsAll(ics, assetType, ids, delim, list, listname);
	}

	public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName)
	{
		return Asset.createAssetTypeDescriptor(ics, typeName);
	}

	/**
	 * Site plans add no publishing dependencies of their own.
	 */
	@Override
	public void getPubDependencies(ICS ics, AssetList list)
	{
	}

	private AttributeDef _getParentNode()
	{
		// The parent, rank and node code definitions share one shape: editable, metadata and not
		// multi-valued. They differ only in name and data type.
		AttributeDef attdef = 
			new AttributeDefImpl(SPT_PARENT, "", AttributeTypeEnum.ASSET, false);
		attdef.setIsMetadataAttribute(true);
		AttributeDefProperties properties = new AttributeDefProperties();
		properties.setEditable(true);
		attdef.setProperties(properties);
		return attdef;
	}

	private AttributeDef _getRank()
	{
		AttributeDef attdef = 
			new AttributeDefImpl(SPT_RANK, "", AttributeTypeEnum.INT, false);
		attdef.setIsMetadataAttribute(true);
		AttributeDefProperties properties = new AttributeDefProperties();
		properties.setEditable(true);
		attdef.setProperties(properties);
		return attdef;
	}

	private AttributeDef _getNodeCode()
	{
		AttributeDef attdef = 
			new AttributeDefImpl(SPT_NODECODE, "", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		AttributeDefProperties properties = new AttributeDefProperties();
		properties.setEditable(true);
		attdef.setProperties(properties);
		return attdef;
	}

	/** 
	 * Assign properties to the asset type.
	 * 
	 * @param ics		The ICS reference.
	 * @param sAssetType The asset type Asset in question
	 *
	 * @return The properties object.
	 */
	public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType)
	{
		AssetTypeProperties props = new AssetTypeProperties();
		// Site plans live in the site plan tree and cannot have subtypes.
		props.setIsCoreAssetType(true);

		props.setUsesSitePlanTree(true);
		props.setCanAddSubtypes(false);
		return props;
	}

	@Override
	public List<AttributeDef> getAttributeDefs(ICS ics)
	{
		// The tree attributes are appended after the inherited definitions, in the order parent,
		// rank, node code.
		List<AttributeDef> ret = super.getAttributeDefs(ics);
		ret.add(_getParentNode());
		ret.add(_getRank());
		ret.add(_getNodeCode());
		return ret;
	}

	/**
	 * Mirrors the asset and sends its site plan subtree to the mirror queue.
	 * @param ics CS interface object
	 * @param session context insensitive information
	 * @param mirrorQueue mirror queue object
	 */
	@Override
	public void mirror(ICS ics, IPubSession session, MirrorQueue mirrorQueue)
	{
		super.mirror(ics, session, mirrorQueue);

		// The asset is mirrored first, then the subtree under its node.
		if (m_oNode != null)
			mirrorQueue.sendSubtree(ics, "SitePlanTree", m_oNode.GetNodeId());
	}

	/** 
	 * Read the site plan node associated with this SitePlanAsset<p>
	 */
	public int ReadNode(ICS ics)
	{
		AssetType type = getAssetType(ics);
		Long lNodeId = null;
		// The tree row is found by storage name, asset id and asset version.
		IList iNodeList = SitePlanNode.Lookup(ics, type.getStorageName(), GetObjectId(), GetObjectVersion());
		if (iNodeList != null)
		{
			try
			{
				// A missing "nid" column is swallowed, which leaves lNodeId null.
				String sNodeId = iNodeList.getValue("nid");
				lNodeId = TextTo.aLong(sNodeId);
				if (lNodeId != null)
				{
					m_oNode.Read(ics, lNodeId);
				}
			}
			catch (NoSuchFieldException e)
			{
			}
			// Unregisters the lookup list once its value has been read.
			ics.RegisterList(iNodeList.getName(),null);
		}

		// With no node found, the node is dropped and the error code cleared, so a missing tree
		// row never fails the read; the method always returns 0.
		if (lNodeId == null)
        {
            m_oNode = null;
            ErrorCode.Clear(ics);
        }

		return 0;
	}

	@Override
	public int AddToAssetPublication(ICS ics, String pubids)
	{
		int result = super.AddToAssetPublication(ics, pubids);
		// Placement happens only while the node has no parent. With no pending publications the
		// node is still saved as "Placed", but with no parent set. The result becomes the node
		// save result.
		if (m_oNode != null && m_oNode.Get("nparentid") == null)
		{
			Enumeration pubKeys = pendingPubList.keys();
			int count = 0;

			// use the root of the first publication as the parent
			if (pubKeys.hasMoreElements())
			{
				String pubid = (String) pubKeys.nextElement();

				SitePlanNode root = SitePlanNode.GetPubRoot(ics, pubid);
				m_oNode.SetParent(root);
			}
			m_oNode.SetNodeCode("Placed");
			m_oNode.SetObject(this);
			result = m_oNode.Save(ics);
		}
		return result;
	}

	/**
	 * Returns the site plan node of this asset; it is null when no node
	 * was found while reading.
	 */
	public IAbstractNode GetSiteNode()
	{
		return m_oNode;
	}

	@Override
	public String GetSiteNodeId(ICS ics)
	{
		return (m_oNode == null) ? null : m_oNode.Get("nid");
	}

	public int GetSiteNodeRank(ICS ics)
	{
		// Throws NumberFormatException when "nrank" is missing or not numeric.
		return Integer.parseInt(m_oNode.Get("nrank"));
	}

	@Override
	public int Void(ICS ics)
	{
		// Device groups are cleared before voiding, so a voided plan keeps none; they are put back
		// only if Void fails.
		String dgs = Get("devicegroups");
		Set("devicegroups", "");
		int result = super.Void(ics);

		if (result == 0)
		{
			if (m_oNode != null)
			{
				// Children are unplaced before this node is marked Void and saved.
				m_oNode.UnplaceAllChildren(ics);

				SitePlanNode parent = null;

				IList hierarchy = m_oNode.NodePath(ics);
				if (hierarchy != null && hierarchy.hasData())
				{
					hierarchy.moveToRow(-2,0);
					parent = new SitePlanNode(ics, hierarchy);

					if (parent != null)
						m_oNode.SetParent(parent);
				}

				if(hierarchy != null)
				{
					ics.RegisterList(hierarchy.getName(),null);
				}

				m_oNode.SetNodeCode("Void");
				m_oNode.Save(ics);

				// Only error -111 from the node save is cleared; any other code stays set for the
				// caller.
				if(ErrorCode.Get(ics) == -111)
					ErrorCode.Clear(ics);
			}
		}
		else
		{
			Set("devicegroups", dgs);
		}
		return result;
	}

	@Override
	public int Delete(ICS ics)
	{
		if(m_oNode != null)
		{
			// Children are unplaced and saved before the node row and then the asset itself are
			// deleted.
			m_oNode.UnplaceAllChildren(ics);
			m_oNode.Save(ics);

			if(ErrorCode.Get(ics) == -111)
				ErrorCode.Clear(ics);

			m_oNode.Delete(ics);
		}
		return super.Delete(ics);
	}

	@Override
	public ISitePlan GetParent(ICS ics)
	{
		// Returns null when there is no node, the parent id is missing or "0", the parent node
		// cannot be loaded, the parent is a Publication, or the parent page fails to load.
		SitePlanNode childNode = (SitePlanNode) GetSiteNode();
		SitePlanNode parentNode = null;
		String sParentId = null;
		Long parentId = null;

		ISitePlan parentPage = null;

		if((childNode) == null)
			return null;

		sParentId = childNode.Get("nparentid");

		if(sParentId == null || sParentId.equals("0"))
		{
			return null;
		}

		parentId = TextTo.aLong(sParentId);

		parentNode = (SitePlanNode)SitePlanNode.Load(ics, parentId);

		if (parentNode == null)
			return null;

		Long sitePlanID = TextTo.aLong(parentNode.Get("oid"));
		Integer pageVer = TextTo.anInteger(parentNode.Get("oversion"));
		String pageType = parentNode.Get("otype");

		if(pageType.equals("Publication"))
			return null;

		parentPage = (ISitePlan) SitePlanAsset.Load(ics, sitePlanID, pageVer, false, pageType);

		if(parentPage == null)
			return null;

		parentPage.TrackDependencies(ics, IApprovalDependency.DEPTYPE_EXISTS);
		return parentPage;
	}

	@Override
	public void writeBinaryObject(ObjectOutputStream x) throws IOException
	{
		// The node is written after the superclass state and read back in the same order; the
		// stream layout depends on that order.
		super.writeBinaryObject(x);
		if(null != m_oNode)
		{
			m_oNode.writeBinaryObject(x);
		}
	}

	@Override
	public void readBinaryObject(ObjectInputStream x) throws Exception
	{
		super.readBinaryObject(x);
		// An asset without a node wrote none, so its stream ends after the asset data.
		try
		{
			m_oNode.readBinaryObject(x);
		}
		catch (EOFException e)
		{
			m_oNode = null;
		}
	}

	@Override
	public void writeBinaryObject(ObjectOutputStream x, boolean fileNameOnly) throws IOException
	{
		super.writeBinaryObject(x, fileNameOnly);
		if(null != m_oNode)
		{
			m_oNode.writeBinaryObject(x);
		}
	}

	@Override
	public void readBinaryObject(ObjectInputStream x, boolean fileNameOnly) throws Exception
	{
		super.readBinaryObject(x, fileNameOnly);
		// An asset without a node wrote none, so its stream ends after the asset data.
		try
		{
			m_oNode.readBinaryObject(x);
		}
		catch (EOFException e)
		{
			m_oNode = null;
		}
	}

	/** 
	 * Creates concrete asset instance, taking it from the asset cache when
	 * available and reading it otherwise.
	 *
	 * @param ics (ICS interface)
	 * @param lObjectId the ID of the asset.
	 * @param iObjectVersion the version of the asset.
	 * @param bLock	    is lock object required.
	 * @param sAssetType the name of the asset type you are instantiating
	 *
	 * @return handle to the asset.
	 */
	public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, 
				Integer iDepType, final int loadoption)
	{
		// A cache hit only records dependencies, with a null iDepType taken as -1. A miss reads
		// the asset from storage.
		IAsset result = 
			getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId), loadoption, iObjectVersion);
		if (null == result)
		{
			if (isAssetCacheAvailable(ics, sAssetType))
			{
				ics.SetVar("forceUseRealFileName", "true");
			}
			AssetType at = LookupAssetType(ics, sAssetType);
			if (at == null)
			{
				ics.RemoveVar("forceUseRealFileName");
				return null;
			}
			result = new SitePlanAsset(ics, at);
			if (result.Read(ics, lObjectId, iObjectVersion, bLock, (iDepType == null) ? -1 : iDepType.intValue(), loadoption) != 0)
			{
				result = null;
			}
			else if (result.GetObjectId().equals(lObjectId)) // do not use ==
			{
				// Cache post-read handling runs only when the read returned the requested id.
				Asset.handleCachePostRead(ics, result, loadoption, iObjectVersion);
			}
			ics.RemoveVar("forceUseRealFileName");
		}
		else 
		{
			int depType = (iDepType == null) ? -1 : iDepType.intValue();
			result.trackCachedDependencies(ics, depType);
		}
		return result;

	}

	/** 
	 * Creates concrete asset instance.
	 *
	 * @param ics (ICS interface)
	 * @param sField the field used to find the asset.
	 * @param sValue the value of that field.
	 * @param sAssetType the name of the asset type you are instantiating.
	 * @param site the site to restrict the lookup to, or null.
	 *
	 * @return handle to the asset.
	 */
	public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, final int loadoption, String site)
	{
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null)
			return null;
		SitePlanAsset result = new SitePlanAsset(ics, at);
		FTValList list = new FTValList();
        // The site filter is optional; without it only sField decides the match.
        if(site != null) list.setValString("site", site);
		list.setValString(sField,sValue);
		if (result.Read(ics, list, iDepType.intValue(), loadoption) != 0)
			result = null;
		return result;

	}

	@Override
	public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, int deptype, final int loadoption)
	{

		int result = super.Read(ics, lObjectId, iObjectVersion, bLock, deptype, loadoption);

		// The node is read only after a successful asset read; ReadNode's result does not change
		// the return value.
		if (result == 0)
			ReadNode(ics);

		return result;
	}

	/** 
	 * Reads this asset into memory.
	 *
	 * @param aValue The field/value list holding raw data of the asset.
	 *
	 * @return 0 if asset is read successfully, else failure.
	 */
	@Override
	public int Read(ICS ics, FTValList aValue,int deptype, final int loadoption)
	{
		int result = super.Read(ics, aValue, deptype, loadoption);

		if (result == 0)
			ReadNode(ics);

		return result;
	}

	/** 
	 * Saves the asset.
	 *
	 * @return This is the error code: 0 if the save was successful.
	 */
	@Override
	public int Save(ICS ics)
	{
		return Save(ics, false);
	}

	/** 
	 * Saves the asset.
	 *
	 * @param bSaveAfterMirror this indicates that the save is being executed after the asset has
	 *        been mirrored.
	 *
	 * @return This is the error code: 0 if the save was successful.
	 */
	@Override
	public int Save(ICS ics, boolean bSaveAfterMirror)
	{
		// A one-element array lets the anonymous transaction unit hand its result back.
		final int[] ret = new int[1];

		// After mirroring, a node coded "Void" makes this save a Void instead.
		if (bSaveAfterMirror && m_oNode != null)
		{
			if ("Void".equalsIgnoreCase(m_oNode.GetNodeCode()))
			{
				return Void(ics);
			}
		}

		if (MobilityUtils.garbageValue(Get("category")))
		{
			Set("category", "m");
		}

		if (m_oNode != null)
		{
			TransactionBlock block = TransactionBlockFct.newTransactionBlock();
			final ICS myICS = ics;
			final boolean mybSaveAfterMirror = bSaveAfterMirror;
			block.add(new TransactionUnit()
			{
				public void execute() throws TransactionAbortException
				{
					// Device groups are stored as ids separated by ";".
					String[] currentDGs = new String[0];
					if (Utilities.goodString(SitePlanAsset.this.Get("devicegroups")))
					{
						currentDGs = SitePlanAsset.this.Get("devicegroups").split(";");
					}

					try
					{
						Map<String, String> deviceGrpMap = new HashMap<String, String>();
						// Maps each device group id to its suffix.
						IList listDGs = Asset.List(myICS, new FTValList(), null, "DeviceGroup", null, true);
						if (null != listDGs && listDGs.hasData())
						{
							for (int i = 1; i <= listDGs.numRows(); i++)
							{
								listDGs.moveTo(i);
								deviceGrpMap.put(listDGs.getValue("id"), listDGs.getValue("devicegroupsuffix"));
							}
						}

						Set<String> currentSuffix = new HashSet<String>();
						for (String dg : currentDGs)
						{
							// An id missing from the map adds no suffix, so unknown ids on
							// other plans are kept.
							if (deviceGrpMap.get(dg) != null)
								currentSuffix.add(deviceGrpMap.get(dg));
						}

						// remove device groups with the same suffix from the other site plans of the first publication
						Enumeration pubKeys = SitePlanAsset.this.pendingPubList.keys();
						if (pubKeys.hasMoreElements())
						{
							String pubid = (String) pubKeys.nextElement();
							IList listSP = Asset.List(myICS, new FTValList(), null, "SitePlan", Long.valueOf(Long.parseLong(pubid)), true);
							if (null != listSP && listSP.hasData())
							{

								IAsset[] assets = Asset.callLoadAll(myICS, "SitePlan", listSP, "id", new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_EDITABLE);
								for (IAsset asset : assets)
								{
									Long spid = asset.GetObjectId();
									// The plan being saved is never changed here.
									if (spid.equals(SitePlanAsset.this.GetObjectId()))
									{
										continue;
									}
									String newdgs = "";
									String dgs = asset.Get("devicegroups");
									if (Utilities.goodString(dgs))
									{
										for (String dg : dgs.split(";"))
										{
											if (!currentSuffix.contains(deviceGrpMap.get(dg)))
											{
												if (newdgs.length() > 0)
													newdgs += ";";
												newdgs += dg;
											}
											else
											{
												Asset.getLog().trace("Removing DeviceGroup:" + dg + " (Suffix:" + deviceGrpMap.get(dg) + ") from SitePlan:" + spid + " because it conflicts with the saving of SitePlan:" + SitePlanAsset.this.GetObjectId());
											}
										}
										if (!newdgs.equals(dgs))
										{
											// Each changed plan is set to status ED and touched;
											// ret[0] keeps the first failed touch result.
											asset.Set("status", "ED");
											asset.Set("devicegroups", newdgs);
											int touched = asset.touch(myICS, false, true);
											if (ret[0] == 0)
												ret[0] = touched;
										}
									}
								}
							}
						}
					}
					catch (NoSuchFieldException nsfe)
					{
						// A missing list column sets -12059, which also stops the asset save
						// below.
						ret[0] = XcelErrorCode.FIELDNOTFOUND_ERROR;
						ErrorCode.Set(myICS, XcelErrorCode.FIELDNOTFOUND_ERROR);
					}
					// The asset is saved only after device group cleanup succeeded, inside the
					// same transaction block.
					if (ret[0] == 0)
						ret[0] = SitePlanAsset.super.Save(myICS, mybSaveAfterMirror);
				}
			});

			try
			{
				block.execute();
			}
			catch (Exception e)
			{
				// A failed block reports the ICS error number, or -100 when that is 0, so a
				// failure is never returned as success.
				ret[0] = myICS.GetErrno();
				if (ret[0] == 0)
					ret[0] = -100;
			}

			// After a successful save the node is re-parented under the first pending
			// publication's root and marked "Placed". The node save result replaces the asset
			// result.
			if (ret[0] == 0)
        	{
				Enumeration pubKeys = pendingPubList.keys();
				int count = 0;

				// use the root of the first publication as the parent
				if (pubKeys.hasMoreElements())
				{
					String pubid = (String) pubKeys.nextElement();

					SitePlanNode root = SitePlanNode.GetPubRoot(ics, pubid);
					m_oNode.SetParent(root);
				}
	
				m_oNode.SetObject(this);
				m_oNode.SetNodeCode("Placed");
				ret[0] = m_oNode.Save(ics);
        	}
		}
		else
		{
			// Without a node nothing is saved, and -12015 is returned and set.
			ret[0] = XcelErrorCode.MISSING_SITE_NODE;
			ErrorCode.Set(ics, XcelErrorCode.MISSING_SITE_NODE);
		}
		return ret[0];
	}

}
