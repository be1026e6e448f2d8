package com.zalralix.xcelerate.asset;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.def.DependencyTypeEnum;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.xcelerate.common.AssetDimensionValues;
import com.zalralix.xcelerate.common.AssetRatingValues;
import com.zalralix.xcelerate.common.DimGroupValues;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.AssocNamedManagerFactory;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IAssocNamedManager;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.ISubtypeList;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.RatableUtil;
import com.zalralix.xcelerate.util.TextTo;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Asset instance with its associations, publication list, dimension, dimension-parent and rating
 * values, tags and web references. All of these travel with the base object in the binary form.
 */
public class Asset extends AbstractObject implements IAsset, IAbstractNode, DimensionableAssetInstance, DimensionableAssetParentInstance
	{
		//fields
		
		private boolean m_bChildrenLoaded = true;		//child association
		protected AssetAssociations m_AssetAssociations = new AssetAssociations();		//association values
		
		/**
		 * When false, the binary form carries no publication table and reading keeps the existing
		 * pendingPubList.
		 */
		private boolean m_bAssetPubLoaded = true;		//asset pub location loaded flag
		protected Hashtable pendingPubList = new Hashtable();		//table to store objects loaded or created
		
		protected List<String> m_tags = new ArrayList<String>();
		
		protected AssetRatingValues m_RatingValues=null;
		protected AssetDimensionValues m_DimensionValues=null;

		protected List <WebReferencesBean> webReferences= new ArrayList<WebReferencesBean>();
		
		protected DimGroupValues m_DimParentValues=null;
		private static int objectsToLoad=100;	// batch size for loading assets
		
		/**
		 * Deletes voided assets that the approval system reports as deletable. With null
		 * candidates every asset type is scanned for status VO. Otherwise only the types and ids
		 * listed in candidates are checked. Lookup and asset errors are logged, not thrown, and
		 * the remaining types are then skipped.
		 */
		public static void DeleteVoided(ICS ics, IList candidates, boolean excludeRevTracked)
		{
			try
			{
				
				IApprovedAssets approvalsystem=ApprovedAssetsFactory.make(ics);
				
				ILockManager lockManager=LockManagerFactory.make(ics);
				Hashtable assettypes=new Hashtable();
				
				// get a list of all the asset types we have, or use the passed list if it exists.
				// if excludeRevTracked is true, then skip any revtracked types.
				if (candidates == null)
				{
					
					IList allAssetTypes=AssetType.List(ics, new FTValList(), null);
					
					if (allAssetTypes!=null && allAssetTypes.hasData())
					{
						// Rows are numbered from 1, and the loop ends when moveToRow reports no
						// further row.
						for (int i=0; allAssetTypes.moveToRow(3,i+1); i++)
						{
							// use a hashtable to avoid adding duplicates
							String assettype=allAssetTypes.getValue("assettype");
							if (!excludeRevTracked || !ics.IsTracked(assettype))
								assettypes.put(assettype, assettype);
						}
						
					}
				}
				else if (candidates != null && candidates.hasData())
					for (int i=0; candidates.moveToRow(3,i+1); i++)
					{
						String assettype=candidates.getValue("assettype");
						if (!excludeRevTracked || !ics.IsTracked(assettype))
							assettypes.put(assettype,assettype);
						
					}
				// iterate through the asset types, get voided assets, check for their existence on pub source and delete voided
				// assets instead.
				for (Enumeration enoom=assettypes.keys();enoom.hasMoreElements();)
				{
					
					String assettype=(String)enoom.nextElement();
					String [] writelocks;
					String [] readlocks;
					Long []assetids=null;
					// Only the status-list path fills the lock arrays. On the candidates path they
					// stay null when passed to the lock manager.
					readlocks=null;
					writelocks=null;
					if (candidates==null)
					{
						FTValList where = new FTValList();
						where.setValString("status", "VO");
						IList voidedAssets=Asset.List(ics, where, null, assettype);
						
						if (voidedAssets!=null && voidedAssets.hasData())
						{
							assetids = new Long[voidedAssets.numRows()];
							readlocks = new String[0];
							writelocks = new String[voidedAssets.numRows()];
							for (int i = 0; voidedAssets.moveToRow(3, i+1); i++)
							{
								assetids[i] = TextTo.aLong(voidedAssets.getValue("id"));
								writelocks[i] = Asset.GetLockName(assettype, new Long(voidedAssets.getValue("id")));
							}
							
						}
					}
					else
						
						assetids = _getAssetIds(ics, assettype, candidates);
					
					if (assetids != null && assetids.length>0)
					{
						try
						{
							// Locks are held while the approval check and the delete run, and the
							// finally block releases them even if either step throws.
							lockManager.enterLocks(readlocks, null, writelocks);
							
							Long [] assetsToDelete=approvalsystem.findDeletableAssets(assettype, assetids);
							// Delete assets that are allowed and do not have a pubsource entry
							_deleteAssets(assetsToDelete,ics,assettype);
						}
						finally
						{
							lockManager.leaveLocks(readlocks, null, writelocks);
							
						}
						
					}
					
				}
				
				// The errno left by the last lookup or delete is cleared, so callers see success
				// once this method finishes without an exception.
				ics.ClearErrno();
				
			}

			catch (NoSuchFieldException ex)
			{
				Asset.getLog().error("Asset.DeleteVoided exception ", ex);
			}
			catch(AssetException ex)
			{
				Asset.getLog().error("Asset.DeleteVoided asset exception ", ex);
			}
			
		}
		
		/**
		 * Deletes in batches of objectsToLoad. For 250 ids the batches are 100, 100 and 50. Each
		 * batch is reloaded and only assets whose status is still VO are deleted. Null or empty
		 * input does nothing.
		 */
		private static void _deleteAssets(Long[] allAssetsToDelete, ICS ics, String assettype)

		{
			
			//
			// load the assets in batches and delete the ones that are still voided
			//

			if (allAssetsToDelete==null || allAssetsToDelete.length<=0)
			{
				return;
			}
			else
			{
				int current=0;

				while (current<allAssetsToDelete.length)
				{
					int batchSize = objectsToLoad>(allAssetsToDelete.length-current) ? (allAssetsToDelete.length-current):objectsToLoad;
					Long[] assetsToDelete=new Long[batchSize];
					System.arraycopy(allAssetsToDelete,current,assetsToDelete,0,batchSize);
					current = current+batchSize;
					StringBuffer ids = new StringBuffer();
					for (int i=0;i<assetsToDelete.length; i++)
					{
						if (i>0) ids.append(",");	// add a comma between entries
						ids.append(assetsToDelete[i].toString());
					}
					// Reloading re-reads the current status, so an asset that changed after the
					// approval check is not deleted.
					IAsset assets[] = Asset.callLoadAll(ics, assettype, ids.toString(), ',', new Integer(-1), 1);
					// CanEdit is checked for the whole batch. If it fails, no asset in that batch
					// is deleted, but the later batches are still tried.
					boolean canEdit = Asset.CanEdit(ics,assets);
					if (canEdit)
					{
						Hashtable ht = new Hashtable();
						int j=0;
						for (int i=0;i<assets.length;i++)
						{
							if (assets[i].Get("status").equals("VO"))
							{
								String assetid=(assets[i].GetObjectId().toString());								
								ht.put(assetid, assetid);
								j++;
							}
						}
						Asset.callDeleteAssetsNoLock(ics,assettype,ht);
					}
					getLog().debug(batchSize + " ASSETS_LOADED:" + assettype);
				}
			}
		}
		
		/**
		 * Returns the ids of candidate rows of this asset type whose loaded status is VO. Rows are
		 * read in batches of objectsToLoad. Rows of other types still count toward a batch's size.
		 */
		private static Long[] _getAssetIds(ICS ics, String assettype, IList candidates)

		throws NoSuchFieldException
		
		{
			List<Long> assetids = new ArrayList<Long>();
			int i=0;
			int current = 0;
			while(current < candidates.numRows())
			{
				int batchSize = objectsToLoad>(candidates.numRows()-current) ? (candidates.numRows()-current):objectsToLoad;
				StringBuffer ids = new StringBuffer();
				// i carries the row position across passes. For 250 rows the passes cover rows 1
				// to 100, 101 to 200 and 201 to 250.
				for (; i<(current+batchSize) && candidates.moveToRow(3,i+1); i++)
				{
					if (candidates.getValue("assettype").equals(assettype))
					{
						if (ids.length()>0) ids.append(",");
						ids.append(candidates.getValue("assetid"));
					}
				}
				IAsset assets[] = Asset.callLoadAll(ics, assettype, ids.toString(), ',', new Integer(-1), 1);
				
				// i is reused here to index the loaded assets, so it is reset to current below
				// before the next pass over candidate rows.
				for (i=0;i<assets.length;i++)
				{
					if (assets[i].Get("status").equals("VO"))
						assetids.add(assets[i].GetObjectId());		
				}
				
				current = current+batchSize;
				i = current;
				getLog().debug(batchSize + " ASSETS_LOADED:" + assettype);
			}
			return assetids.toArray(new Long[0]);
		}

		
		/**
		 * Falls back to the base form when getId throws or returns null, so toString itself never
		 * throws on a missing id.
		 */
		public String toString() {
			AssetId id = null;
			try {
				id = getId();
			} catch (Exception e) {
				getLog().warn("Unexpected failure getting asset id in toString().  Defaulting to super.toString()", e);
			}
			return id == null ? super.toString() : id.toString();
			
		}
		
		private static final Log log_asset = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");

		protected static Log getLog()
		{
			return log_asset;
		}
		
		/**
		 * Merges by attribute name. Source order comes first, and new names are appended in
		 * listToBeMerged order. A same-named entry from listToBeMerged replaces the source entry
		 * but keeps its place. For example, source [a,b,c] and merge [b2,d] give [a,b2,c,d]. If
		 * source is null or empty, the result is empty whatever listToBeMerged holds. If
		 * listToBeMerged is null or empty, the result is a copy of source.
		 */
		static public List<AttributeDef> mergeAttributeList(List<AttributeDef> source,List<AttributeDef> listToBeMerged )

		{
			List<String> orderedKeys = new ArrayList<String>();
			 
			List<AttributeDef> ret = new ArrayList<AttributeDef>();
			if (null == listToBeMerged || listToBeMerged.size() == 0)
			{
				if (null != source && source.size() > 0)
				{
					ret.addAll(source);
				}
			}
			else if (null != source && source.size() > 0)
			{
				Map<String,AttributeDef> sourceMap = new HashMap<String,AttributeDef>();
				for (AttributeDef src : source)
				{

					if (!orderedKeys.contains(src.getName()))
					{
						orderedKeys.add(src.getName());
					}
					// Among duplicates the later entry wins, but the name keeps the position of
					// its first occurrence.
					sourceMap.put(src.getName(), src);
				}
	
				for (AttributeDef target : listToBeMerged)
				{
						if (!orderedKeys.contains(target.getName()))
						{
							orderedKeys.add(target.getName());
						}
						sourceMap.put(target.getName(), target);	
				}
	
				//Try to maintain the order of columns
				for (String key : orderedKeys)
				{
					ret.add(sourceMap.get(key));
				}
			}
			return ret;
			
		}
		
	
		

	/**
	 * Returns the built-in column defs, all flagged as metadata, merged with the extra defs built
	 * below. The extras take precedence on a name clash. A NoSuchFieldException while building
	 * extras is logged and the defs built so far are kept. Every def in the result is a clone.
	 */
	public List<AttributeDef> getAttributeDefs(ICS ics) 
	
	{
		List<AttributeDef> attributeList = new ArrayList<AttributeDef>();
		List<AttributeDef> additionalAttList=new ArrayList<AttributeDef>();
		try
		{
			additionalAttList.add(_getPubList(ics));
			
			additionalAttList.add(_getStatus(ics));	
			additionalAttList.add(_getSubType(ics));
			additionalAttList.add(_getTemplate(ics));
			additionalAttList.add(this._getAssetId());

			additionalAttList.add(AssetDimensionValues.getDimensionAttributeDef(ics));
			additionalAttList.add(DimGroupValues.getDimParentAttributeDef(ics));
			// Rating def is required only if we have ratable asset
			if (RatableUtil.getInstance().isRatableAssetType(ics,getAssetType(ics).Get("assettype")))
			{
				additionalAttList.add(AssetRatingValues.getRatingAttributeDef(ics));
			}
			additionalAttList.add(_getTags(ics));
			additionalAttList.add(_getWebRefenceDef(ics));
			
		}
		catch(NoSuchFieldException ex)
		{
			Asset.getLog().error("Unexpected failure reading attribute definitions ", ex);
		}

		//load the builtin columns, plus the set of attributes
		List<AttributeDef> assetColList= assetColToAttributeDef(assetDef);
		
		
		for(AttributeDef def:assetColList)
		{
			def.setIsMetadataAttribute(true);
		}
		attributeList=mergeAttributeList(assetColList,additionalAttList);
		return cloneAttributeDefList(attributeList);
	}


	public List<AssetAssociationDef> getAssetAssociationDefs(ICS ics,String subtype) throws AssetException
	{
		String type=getAssetType(ics).getStorageName();
	
		return getAssetAssociationDefs(ics,type,subtype);
	}

	
	////////////////////////
	//	binary object methods
	///////////////////////////////////////
	
	public void writeBinaryObject(ObjectOutputStream x) throws IOException

	{		
		super.writeBinaryObject(x);
		
		writeAuxiliaryBinaryData(x);
	}
	
	/**
	 * The field order here must match readAuxiliaryBinaryData exactly. Each boolean flag decides
	 * whether the table after it is present. The dimension, dimension-parent and rating values
	 * must be non-null, because their writeObject is called directly.
	 */
	protected void writeAuxiliaryBinaryData(ObjectOutputStream x) throws IOException
	{
		x.writeObject(Boolean.valueOf(m_bChildrenLoaded));
		
		if (m_bChildrenLoaded)
			
			x.writeObject(m_AssetAssociations);	// association values

		
		
		x.writeObject(Boolean.valueOf(m_bAssetPubLoaded));
		if (m_bAssetPubLoaded)
			x.writeObject(pendingPubList);		// Asset/Pub list
		m_DimensionValues.writeObject(x);
		m_DimParentValues.writeObject(x);
		m_RatingValues.writeObject(x);
		x.writeObject(webReferences);
		x.writeObject(m_tags);
	}
	
	public void readBinaryObject(ObjectInputStream x) throws Exception

	{
		super.readBinaryObject(x);
		
		readAuxiliaryBinaryData(x);
	}
	
	/**
	 * Reads in the same order writeAuxiliaryBinaryData writes. The dimension, dimension-parent and
	 * rating values must already be set, since they read themselves in place.
	 */
	public void readAuxiliaryBinaryData(ObjectInputStream x) throws Exception
	{
		m_bChildrenLoaded = ((Boolean)x.readObject()).booleanValue();
		if(m_bChildrenLoaded)
			m_AssetAssociations = (AssetAssociations)x.readObject();	// association values
		

		m_bAssetPubLoaded = ((Boolean)x.readObject()).booleanValue();
		if(m_bAssetPubLoaded)
			pendingPubList = (Hashtable)x.readObject();
		
		m_DimensionValues.readObject(x);
		m_DimParentValues.readObject(x);
		m_RatingValues.readObject(x);

		webReferences=(java.util.List<WebReferencesBean>)x.readObject();
		m_tags=(List<String>) x.readObject();
	}
	
	/**
	 * Uses the same layout as writeAuxiliaryBinaryData and must stay in step with
	 * readBinaryObject(ObjectInputStream, boolean).
	 */
	public void writeBinaryObject(ObjectOutputStream x,boolean fileNameOnly) throws IOException

	{
		super.writeBinaryObject(x,fileNameOnly);

		x.writeObject(Boolean.valueOf(m_bChildrenLoaded));
		if (m_bChildrenLoaded)
			x.writeObject(m_AssetAssociations);
		
		x.writeObject(Boolean.valueOf(m_bAssetPubLoaded));
		if (m_bAssetPubLoaded)
			x.writeObject(pendingPubList);		// Asset/Pub list
		m_DimensionValues.writeObject(x);
		m_DimParentValues.writeObject(x);
		m_RatingValues.writeObject(x);
		x.writeObject(webReferences);
		x.writeObject(m_tags);
	}
	public void readBinaryObject(ObjectInputStream x,boolean fileNameOnly) throws Exception

	{
		super.readBinaryObject(x,fileNameOnly);
		m_bChildrenLoaded = ((Boolean)x.readObject()).booleanValue();
		if(m_bChildrenLoaded)
			m_AssetAssociations = (AssetAssociations)x.readObject();

		m_bAssetPubLoaded = ((Boolean)x.readObject()).booleanValue();
		if(m_bAssetPubLoaded)
			pendingPubList = (Hashtable)x.readObject();
		m_DimensionValues.readObject(x);
		m_DimParentValues.readObject(x);
		m_RatingValues.readObject(x);
		webReferences=(java.util.List<WebReferencesBean>)x.readObject();
		m_tags=(List<String>)x.readObject();
	}

	
	
	/**
	 * Defines fwtags as an optional, multi-valued array of string elements named Tag.
	 */
	private AttributeDef _getTags(ICS ics) {
		AttributeDef  stringDef = new AttributeDefImpl("Tag", AttributeTypeEnum.STRING);
		AttributeDefProperties tagProps=new AttributeDefProperties();
		tagProps.setDataMap(Collections.<String,AttributeDef>singletonMap(stringDef.getName(), stringDef));
		tagProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
		AttributeDef tag = new AttributeDefImpl("fwtags", "FW Tags", AttributeTypeEnum.ARRAY, true);
		tag.setIsMetadataAttribute(true);
		tag.setIsMandatory(false);
		tag.setProperties(tagProps);
		return tag;
	}

	
	/**
	 * Defines a multi-valued web reference attribute, flagged as metadata.
	 */
	private AttributeDef _getWebRefenceDef(ICS ics) 
	{
		//
		//Attribute def for web reference
		//
		AttributeDef def=new AttributeDefImpl("Webreference","Web References",AttributeTypeEnum.WEBREFERENCE,false);
		def.setIsMetadataAttribute(true);
		AttributeDefProperties defProps=new AttributeDefProperties();
		defProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
		def.setProperties(defProps);
		
		return def;
	}

	

	/**
	 * <p>Attribute definition for the asset id, used by getAttributeDefs.
	 *
	 * @return AttributeDef
	 */
	private AttributeDef _getAssetId() 
	{
		AttributeDefImpl id = new AttributeDefImpl("id", "Asset ID", AttributeTypeEnum.LONG, true);
		id.setIsMetadataAttribute(true);
		return id;
	
	}

	
	
	/**
	 * <p>Attribute definition for the template, used by getAttributeDefs.
	 *
	 * @param ics
	 * @return AttributeDef
	 */
	private AttributeDef _getTemplate(ICS ics) 
	{
		String assetType = (getAssetType(ics).Get("assettype"));
		String uiName=getUIName(ics,assetType,"template","Template");
		
		AttributeDefImpl impl = new AttributeDefImpl("template", uiName, AttributeTypeEnum.STRING,false);
		impl.setIsMetadataAttribute(true);
		AttributeDefProperties props = new AttributeDefProperties();
		props.setSize(64);
		return impl;
	}

	
	
	/**
	 * <p>Attribute definition for the subtype, used by getAttributeDefs.
	 *
	 * @param ics
	 * @return AttributeDef
	 */
	private AttributeDef _getSubType(ICS ics) 
	{
		String assetType = getAssetType(ics).Get("assettype");
		String uiName=getUIName(ics, assetType,"subtype","Subtype");
				
		AttributeDefImpl impl = new AttributeDefImpl("subtype", uiName, AttributeTypeEnum.STRING,false);
		impl.setIsMetadataAttribute(true);
		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(false);
		props.setSize(32);
		impl.setProperties(props);
		return impl;
	}

	
	
	/**
	 * <p>Attribute definition for the status, with the status codes as enum values.
	 * 
	 * @return AttributeDef
	 * @throws NoSuchFieldException 
	 */
	private AttributeDef _getStatus(ICS ics) throws NoSuchFieldException 
	{
		//
		//this attribute def is used to make a dynamic enum...
		//
		
		IList statusList =  ContentCatalog.Lookup(ics, "StatusCode", new FTValList(), null);
		Map enumValues = new HashMap();
		if(null != statusList && statusList.hasData())
		{
			for(int x=0; x< statusList.numRows(); x++ )
			{
		
				
				String code = statusList.getValue("statuscode");
				String disp = statusList.getValue("description");
				enumValues.put(code,disp);
				statusList.moveToRow(1, 0);
				
			}
			
		}

		
		AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null,enumValues);
		
		String assetType= (getAssetType(ics).Get("assettype"));
		String uiName=getUIName(ics,assetType,"status","Status");
		AttributeDef ret = new AttributeDefImpl("status", uiName,AttributeTypeEnum.STRING,true);
		ret.setIsMetadataAttribute(true);
		AttributeDefProperties statusProperties = new AttributeDefProperties();
		statusProperties.setEnumData(enumData);
		statusProperties.setEditable(false);
		ret.setProperties(statusProperties);

		return ret;
	}

	/**
	 * Defines the publication list as a required, non-editable array of at least one element. Its
	 * element enum maps publication id to name, plus a 0 key with an empty name. An id that is not
	 * numeric makes parseLong throw NumberFormatException.
	 */
	AttributeDef _getPubList(ICS ics ) throws NoSuchFieldException
	{
	
		AttributeDef  stringDef = new AttributeDefImpl("Publications", AttributeTypeEnum.STRING);
	
		Map enumValues= new HashMap();
	
		//dummy pub entry
		enumValues.put(0,"");
		IList publist =  Publication.List(ics, new FTValList(), null);
		if(null != publist && publist.hasData())
		{
			for(int x=0; x < publist.numRows(); x++ )
			{
				String id = publist.getValue("id");
				String disp = publist.getValue("name");
				enumValues.put(Long.parseLong(id),disp);
				publist.moveToRow(1, 0);
			}
			
		}
		
		AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null,enumValues);
		AttributeDefProperties integerDataProps = new AttributeDefProperties();
		integerDataProps.setEnumData(enumData);
		stringDef.setProperties(integerDataProps);
		
	
		String assetTypeName= (getAssetType(ics).Get("assettype"));
		String uiForm=getUIName(ics,assetTypeName,"Publist","Publication");
	
		AttributeDefProperties publistProps = new AttributeDefProperties();
		publistProps.setEditable(false);
		publistProps.setMinElementCount(1);
		publistProps.setDataMap(Collections.<String,AttributeDef>singletonMap(stringDef.getName(), stringDef));
		publistProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
		AttributeDef ret = new AttributeDefImpl("Publist", uiForm, AttributeTypeEnum.ARRAY, true);
		ret.setIsMetadataAttribute(true);
		ret.setProperties(publistProps);
		
		return ret;
	}

	/**
	 * Clones each def so callers can change the result without touching the source defs. Every
	 * element must be an AttributeDefImpl, or the cast throws ClassCastException.
	 */
	protected static List<AttributeDef> cloneAttributeDefList(List<AttributeDef> in)
	{
		List<AttributeDef> ret = new ArrayList<AttributeDef>(in.size());
		for (int x=0;x<in.size();x++)
		{
			AttributeDefImpl inst = (AttributeDefImpl)in.get(x);
			ret.add((AttributeDef)inst.clone());
		}
		
		return ret;
	}

	
	/**
	 * Builds one association def per named association of type and subtype. A row missing a field
	 * is logged and skipped. A deptype other than E or V throws RuntimeException out of this
	 * method.
	 */
	public static List<AssetAssociationDef> getAssetAssociationDefs(ICS ics,String type,String subtype)  throws AssetException
	{
		List<AssetAssociationDef> ret = new ArrayList<AssetAssociationDef>();
		IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
		IList ilist = we.getItemsList(type, subtype);
		if (null != ilist && ilist.hasData())
		{
			for(int r = 1; r <= ilist.numRows(); r++)
			{
				ilist.moveToRow(3,r);
				try
				{
					String child = ilist.getValue("childassettype");
					String descr = ilist.getValue("description");
					String depType = ilist.getValue("deptype");
					String name = ilist.getValue("name");
					String multiple = ilist.getValue("multivalued");
					List<String> legalChildTypes = _getLegalChildTypes(we,type,name);
					AssetAssociationDefImpl assoc = new AssetAssociationDefImpl(name,descr,child,_getDepType(depType));
					// Only the exact value T marks the association as multi-valued.
					assoc.setMultiple("T".equals(multiple));
					assoc.setLegalChildAssetTypes(legalChildTypes);
					assoc.setSubTypes(_getSubtypes(we,type,name,child));
					ret.add(assoc);
				}
				catch(NoSuchFieldException ex)
				{
					Asset.getLog().error("Unexpected failure reading Asset association definitions ", ex);
				}
			}
			
		}
		
		return ret;
		
	}

	//returns null if the named association cannot be loaded
	private static List<String> _getSubtypes(IAssocNamedManager we, String type,String name, String child)
	{
		try
		{
			IAssocNamed  assocNamed= we.loadName(name);
			ISubtypeList subtypes = assocNamed.getSubtypes();
			String[] all = subtypes.getAllSubtypes();
			List<String> ret = new ArrayList<String>();
			
			if (null != all && all.length > 0)
			{
				//only every other entry is taken
				for(int i=0;i<all.length;i+=2)
				{
					ret.add(all[i]);
				}
				
			}
			return ret;
		}
		catch( AssetException ex)
		{
			return null;
		}
	}

	
	
	/**
	 * <p>Maps an association dependency code to its DependencyTypeEnum.
	 *
	 * @param depType
	 * @return DependencyTypeEnum
	 */
	private static DependencyTypeEnum _getDepType(String depType) 
	{
		DependencyTypeEnum retval;
		if("E".equals(depType))
			retval =  DependencyTypeEnum.EXISTS;
		else if("V".equals(depType))
			retval =  DependencyTypeEnum.EXACT;
		else
			throw new RuntimeException("Bad association type: " + depType);
		
		return retval;
	}

	/**
	 * Returns one asset type per row. A null or empty lookup gives an empty list.
	 */
	private static List<String> _getLegalChildTypes(IAssocNamedManager we, String type,String name)throws AssetException, NoSuchFieldException
	{
	
		List<String> ret= new ArrayList<String>();
		IList data= we.getLegalChildTypes(type, name);
	
		if (null != data && data.hasData())
		{
			
			for(int r = 1; r <= data.numRows(); r++)
			{
				data.moveToRow(1,r);
				 ret.add(data.getValue("assettype"));
				
			}
			
		}
		return ret;
	
		
	}
	protected static AttributeDefImpl toAttributeDef(AssetColDef col)
	{
		AttributeDefImpl ret = new AttributeDefImpl(col.getName(),col.getUIForm(),toAttributeType(col.getType(),col.getName()),col.getRequired());
		ret.setProperties(_getProps(col));
		return ret;
	}
}
