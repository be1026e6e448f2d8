/*
 * Models a site-plan page: a bulk asset record paired with a SitePlanNode (m_oNode) that places
 * the page in the SitePlanTree hierarchy. Every Read and LoadAll path loads the asset data first
 * and then calls ReadNode, which fills m_oNode or sets it to null when no node row exists. Save,
 * AddToAssetPublication, Void and Delete first act on the asset through the superclass and then
 * update the node, attaching a parentless node to a publication root. The class also adds page
 * metadata attributes, form descriptors, ranked-member rules and publishing dependencies.
 * Serialization writes the node after the asset data and treats a stream that ends early as a page
 * without a node.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.def.DependencyTypeEnum;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractNode;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.ISitePlan;
import com.zalralix.xcelerate.publish.ApprovedAssetDependencies;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.site.SitePlanNode;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Page extends BulkAsset implements ISitePlan
{
    private static final long serialVersionUID = -2143694670408998398L;

        // Constants
    public static final String STANDARD_TYPE_NAME = "Page";

    /**
     * Column name shared by the schema entry in pageDef, the metadata attribute from _getCategory
     * and the field key written by Inspect, so these must stay in step.
     */
    private static final String CATEGORY = "category";
    /**
     * Names of the editable metadata attributes that getAttributeDefs adds beside the category,
     * for the node's parent, rank and node code.
     */
    public static final String  SPT_PARENT = "SPTParent";
    public static final String  SPT_RANK = "SPTRank";
    public static final String  SPT_NODECODE = "SPTNCode";
    /**
     * Columns that Install adds to the asset type's schema when no column of the same name is
     * already defined; it holds only the category column.
     */
    private static final AssetColDef [] pageDef = {
        new AssetColDef (CATEGORY,               Types.VARCHAR, 4, false, false, "Category")
    };

    // Member variables
    private SitePlanNode	m_oNode		= null;

    // Constructors
	protected Page(ICS ics, AssetType type)
	{
		// Delegates with a null id, so this path also starts with a new empty SitePlanNode.
		this(ics, type, (Long)null);
	}

	protected Page(ICS ics, AssetType type, Long id)
    {
    	// The node starts empty; ReadNode fills it after a successful read, and Save writes it
    	// after the asset itself is saved.
    	super(ics, type, id);
        m_oNode = new SitePlanNode ();
    }

	protected Page(ICS ics, AssetType type, AbstractNode oSitePlanNode)
    {
    	// Wraps a node the caller already has instead of creating one; a node that is not a
    	// SitePlanNode fails the cast with a ClassCastException.
    	super(ics, type);
        m_oNode = (SitePlanNode)oSitePlanNode;
    }


	public static IAbstractBase Create (ICS ics, String sAssetType)
    {
        // Same as the three-argument form with no asset id.
        return Create (ics, sAssetType, null);
    }

	public static IAbstractBase Create (ICS ics, String sAssetType, Long assetId)
    {
        // An unknown asset type name yields null rather than an exception, so callers must check
        // the result.
        AssetType at = LookupAssetType (ics, sAssetType);
        if (at == null)
            return null;
        
        return new Page(ics, at, assetId);
    }

	/**
	 * Builds the enum-typed category attribute for the given asset type from the Category catalog
	 * rows: each row's category code becomes a key and its description the shown value. With no
	 * catalog rows the enum map is empty. A duplicate code keeps the description of the later row,
	 * because HashMap.put replaces the earlier entry.
	 */
	private AttributeDef _getCategory(ICS ics, String assetType)
	{
		// get the Category data into an enummap
		FTValList where = new FTValList();
		where.setValString("assettype", assetType);
		IList categoryCodes = ContentCatalog.Lookup(ics, "Category", where,null);
		Map<String, String> categoryenumValues = new HashMap<String, String>();
		
		if (null != categoryCodes && categoryCodes.hasData())
		{
			// x counts rows so that the loop stops after numRows passes, while moveToRow moves the
			// cursor each pass.
			int x = 0;
			while (x < categoryCodes.numRows())
			{
				try
				{
					// A row without the category or description field is skipped; the
					// NoSuchFieldException is swallowed and the loop goes on.
					String category = categoryCodes.getValue("category");
					String disp = categoryCodes.getValue("description");
					categoryenumValues.put(category, disp);
				}
				catch (NoSuchFieldException e)
				{
					
				}
				x++;
				categoryCodes.moveToRow(1, 0);
			}
		}
		if(categoryCodes != null)
			ics.RegisterList(categoryCodes.getName(), null);

		AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, categoryenumValues);
    	
		// The label comes from the type's UI name for this column, with "Category" as the default.
		String displayName = Asset.getUIName(ics, assetType, CATEGORY, "Category");
    	AttributeDef attdef = new AttributeDefImpl(CATEGORY, displayName,
    			AttributeTypeEnum.STRING, false);
    	attdef.setIsMetadataAttribute(true);
    	AttributeDefProperties categoryProperties = new AttributeDefProperties(); 
    	categoryProperties.setEnumData(enumData);
    	categoryProperties.setEditable(true);
    	attdef.setProperties(categoryProperties);
    	
    	return attdef;
	}
	
	/**
	 * Parent-node attribute: an editable, asset-typed metadata attribute with an empty display
	 * name.
	 */
	private AttributeDef _getParentNode()
	{
		 AttributeDef attdef =
			new AttributeDefImpl(SPT_PARENT, "", AttributeTypeEnum.ASSET, false);
		 attdef.setIsMetadataAttribute(true);
		AttributeDefProperties properties = new AttributeDefProperties();
		properties.setEditable(true);
		attdef.setProperties(properties);		
		 return attdef;
	}
	
	/**
	 * Rank attribute: an editable, int-typed metadata attribute with an empty display name.
	 */
	private AttributeDef _getRank()
	{
		AttributeDef attdef = new AttributeDefImpl(SPT_RANK, "", AttributeTypeEnum.INT, false);
		attdef.setIsMetadataAttribute(true);
		AttributeDefProperties properties = new AttributeDefProperties();
		properties.setEditable(true);
		attdef.setProperties(properties);		
		
		return attdef;
	}

	/**
	 * Node-code attribute: an editable, string-typed metadata attribute with an empty display
	 * name.
	 */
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
	
	@Override
	public List<AttributeDef> getAttributeDefs(ICS ics) {
		// The four page attributes are appended to the list that super returns, so that list must
		// accept additions.
		List<AttributeDef> ret = super.getAttributeDefs(ics);
        // The category enum is always looked up under the standard "Page" type name, whatever this
        // instance's asset type name is.
        ret.add(_getCategory(ics, STANDARD_TYPE_NAME));
        ret.add(_getParentNode());
        ret.add(_getRank());
        ret.add(_getNodeCode());
        return ret;
	}    

	public static int Install (ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack, String sAssetType)
    {
		// A column the caller's schema already defines under the same name is kept as it is; only
		// missing pageDef columns are appended before Asset.Install runs.
		for ( int i=0; i<pageDef.length; i++ )
		{
			ColumnDefinition defined = findDefinition( pageDef[i].getName(), schema );
			if ( defined == null )
			{
				ColumnDefinition coldef = pageDef[i].makeColDef( ics );
				schema.addElement( coldef );
			}
		}
		return Asset.Install (ics, schema, uploadDir, aclList, bTrack, sAssetType);
    }
	

    // Methods

	public static IAbstractBase Load (ICS ics, java.lang.Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer deptype)
    {
        // Reads read-only.
        return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, deptype, IAsset.LOAD_READONLY);
    }
	
	/**
	 * A cached copy is returned without a read. A null deptype is mapped to -1 on a miss as on a
	 * hit.
	 */
	public static IAbstractBase Load (ICS ics, java.lang.Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer deptype, int loadoption)
	{
		// Tries the asset cache first. On a miss it reads a new Page through Page.Read, which also
		// loads the site node. On a hit it only records dependencies on the cached copy.
		IAsset result = getFromCache(ics,new AssetIdImpl(sAssetType,lObjectId), loadoption,iObjectVersion);
		
		if ( null == result )
        {
            // The forceUseRealFileName variable is set for the duration of the read and removed on
            // every path after it, including the early return when the type lookup fails.
            if (Asset.isAssetCacheAvailable(ics,sAssetType))
            {
               ics.SetVar("forceUseRealFileName","true");
            }
            AssetType at = LookupAssetType (ics, sAssetType);
    		if (at == null)
    		{
    			ics.RemoveVar("forceUseRealFileName");
    			return null;
    		}
            
    		result = new Page(ics, at);
            // A non-zero status from Read discards the object, so a failed read returns null.
            if (((Asset)result).Read(ics, lObjectId, iObjectVersion, bLock, (deptype == null) ? IApprovalDependency.DEPTYPE_NONE : deptype.intValue(), loadoption) != 0)
            {
                result = null;
            }
            else if ( ((Asset)result).GetObjectId().equals(lObjectId) )
            {
            	// Cache post-processing runs only when the object read carries the id that was
            	// asked for.
            	Asset.handleCachePostRead(ics, (Asset)result, loadoption, iObjectVersion);
            }
            ics.RemoveVar("forceUseRealFileName");
        }
        else
        {
            int depType = deptype == null ? IApprovalDependency.DEPTYPE_NONE : deptype.intValue();
            ((Asset)result).trackCachedDependencies(ics,depType);
        }
        return result;
	}

    public static IAbstractBase Load (ICS ics, java.lang.Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType)
    {
        // Read-only load with no dependency tracking.
        return Load (ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_READONLY);
    }

	public static IAbstractBase Load (ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, String site)
	{
	    // Read-only variant of the field/value lookup.
	    return Load(ics,sField,sValue,sAssetType,iDepType,IAsset.LOAD_READONLY, site);
	}

	/**
	 * Loads by an arbitrary field/value pair instead of by id, without consulting the cache. The
	 * optional site value is added to the same match list. iDepType must not be null, because
	 * intValue is called on it directly.
	 */
	public static IAbstractBase Load (ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, int loadoption, String site)
	{
	    AssetType at = LookupAssetType (ics, sAssetType);
		if (at == null)
			return null;

		Page result = new Page(ics, at);

        FTValList list = new FTValList ();
        list.setValString (sField, sValue);

        if (site != null)
          list.setValString("site", site);
  
		// Page.Read is used here, so a successful lookup also reads the site node.
		if (result.Read(ics, list, iDepType.intValue(), loadoption) != 0)
		{
			result = null;
		}
		return result;
	}

    public static IAbstractBase Load (ICS ics, String sField, String sValue, String sAssetType)
    {
        return Load (ics, sField, sValue, sAssetType, new Integer(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_READONLY, null);
    }

    public int Read (ICS ics, FTValList aValue, int deptype, int policy)
    {
        // Read the main data
        int result = super.Read(ics, aValue, deptype, policy);

		// The node is read only after the asset data was read, because ReadNode looks up the node
		// by this asset's id and version. ReadNode's status is ignored.
		if (result == 0)
		{
        	// Read the page's node
        	ReadNode (ics);
		}

        return result;
    }

	@Override
	public void mirror(ICS ics, IPubSession session, MirrorQueue mirrorQueue) {
        super.mirror(ics, session, mirrorQueue);
        // After the asset itself, the whole SitePlanTree subtree rooted at this page's node is
        // queued; a page with no node mirrors only its asset data.
        if (m_oNode != null)
            mirrorQueue.sendSubtree(ics, "SitePlanTree", m_oNode.GetNodeId());
	}

    /**
     * Bulk form of mirror. It mirrors the assets, then finds the SitePlanTree node ids whose
     * object is one of the given ids and of this type, and queues each node's subtree.
     */
    public static void mirrorAll(ICS ics, IPubSession session, MirrorQueue mirrorQueue, String sAssetType, String assetids, char delim)
    {
        BulkAsset.mirrorAll(ics,session,mirrorQueue,sAssetType,assetids,delim);
        // The id list is made comma separated for SQLExp; for example "12;34" with delimiter ';'
        // becomes "12,34", which expands to an OR of oid matches.
        String ids2 = assetids.replace(delim,',');
        if ( ids2 != null ) 
        {
            String wheretype = new String("otype=" + quoteSQLString(ics,sAssetType));
            String whereids2 = ics.SQLExp("SitePlanTree","OR","=",ids2.toString(),"oid"); 
            String query2 = new String("SELECT nid FROM SitePlanTree WHERE " + wheretype + " AND (" + whereids2 +")");
            IList nodeids = ics.SQL("SitePlanTree",query2,"temporary",-1,false,new StringBuffer());
            try
            {
		        if ( nodeids != null && nodeids.hasData() )
		        {
		            // do/while sends the current row first and stops when moveToRow reports that
		            // no further row is available.
		            do
		            {
		                mirrorQueue.sendSubtree(ics, "SitePlanTree", TextTo.aLong(nodeids.getValue("nid")));
		            }
		            while ( nodeids.moveToRow(1,0) );
		        }
		        if ( nodeids != null )
		        {
		            nodeids.flush();
		            ics.RegisterList(nodeids.getName(),null);
		        }
            }
            catch (NoSuchFieldException nse)
            {
                // Only the missing nid field is caught here; the subtrees already queued before
                // the failure stay queued.
                ics.LogMsg("Page:mirrorAll - can not find field nid in SitePlanTree list ");
            }
        }
    }

    public int Read (ICS ics, java.lang.Long lObjectId, Integer iObjectVersion, boolean bLock, int deptype, int policy)
    {
        int result = 0;		

        // Read the main data
        result = super.Read(ics, lObjectId, iObjectVersion, bLock, deptype, policy);

		// As in the list-based Read, the node is read only after a successful asset read, and the
		// returned status is the asset read's.
		if (result == 0)
		{
        	// Read the page's node
        	ReadNode (ics);
		}

        return result;
    }

    public int Read (ICS ics, java.lang.Long lNodeId)
    {
    	return 0;
    }
    
    /**
     * Finds this asset's node row by storage name, object id and version, then reads that node
     * into the existing m_oNode. The method always returns 0; the outcome shows in m_oNode, which
     * becomes null when no node id could be taken from the lookup.
     */
    public int ReadNode (ICS ics)
    {
    	// Identify this asset
    	AssetType type = getAssetType (ics);
    	Long lNodeId = null;
    	
    	IList iNodeList = SitePlanNode.Lookup(ics, type.getStorageName(), GetObjectId(), GetObjectVersion());
		if (iNodeList != null)
		{
			try
			{
				String sNodeId = iNodeList.getValue("nid");
			    lNodeId = TextTo.aLong(sNodeId);
			    // Read targets the current m_oNode, so that object must still exist when a node id
			    // is found.
			    if (lNodeId != null)
			        m_oNode.Read(ics, lNodeId);
			} catch (NoSuchFieldException e) { }
		    ics.RegisterList(iNodeList.getName(), null);
		}
		// A missing list, a missing nid field or an unparsable id all reach this point. The error
		// code is cleared so that a page without a node does not leave the request in an error
		// state.
		if (lNodeId == null)
		{
			m_oNode = null;
			ErrorCode.Clear(ics);
		}

        return 0;
    }

    public static IAsset [] LoadAll(ICS ics, String sAssetType, String ids, char delim, Integer depType, int loadoption)
	{
        // The bulk loader fills the asset data; the node for each non-null result is then read one
        // at a time. The cast requires every entry to be a Page.
        IAsset[] assets = BulkAsset.LoadAll(ics,sAssetType,ids,delim,depType,loadoption);
        Page asset = null;
        for ( int i=0; i<assets.length; i++ )
        {
            asset = (Page)assets[i];
            if ( asset != null )
                asset.ReadNode(ics);
        }
        return assets;
	}

    public static IAsset [] LoadAll(ICS ics, String sAssetType, IList inputList, String idfield, Integer deptype, int loadoption)
	{
		// Same node-filling pass as the id-list form, for assets named in the rows of an IList.
		IAsset[] assets = BulkAsset.LoadAll(ics,sAssetType,inputList,idfield,deptype,loadoption);
        Page asset = null; 
        for ( int i=0; i<assets.length; i++ )
        {
            asset = (Page)assets[i];
            if ( asset != null )
                asset.ReadNode(ics);
        }
        return assets;
	}

	public int Save (ICS ics)
	{
	    // Plain save, not after a mirror.
	    return this.Save (ics, false);
	}

	/**
	 * A page can only be saved with a node. The asset is saved first, and the node is saved only
	 * when that succeeds, so the node can link to the saved object. The returned status is the
	 * node's save status when both steps run, and MISSING_SITE_NODE when there is no node.
	 */
	public int Save (ICS ics, boolean bSaveAfterMirror)
	{
		int result;
		if (m_oNode != null)
		{
		    result = super.Save(ics, bSaveAfterMirror);
		    if (result == 0)
		    {
    	    	// A node without a parent is attached to the root node of the first publication
    	    	// the pendingPubList key enumeration yields; with no pending publication it is
    	    	// saved without a parent.
    	    	if (m_oNode.Get("nparentid") == null)
		    	{
               		Enumeration enoom = pendingPubList.keys();
               		int count = 0;
               		if(enoom.hasMoreElements()) 
               		{
                	  	 String pubid = (String)enoom.nextElement();
                	  	 SitePlanNode root = SitePlanNode.GetPubRoot(ics, pubid);
                    	 m_oNode.SetParent (root);  
               		}
               	}
        		m_oNode.SetObject(this);
		        result = m_oNode.Save(ics);
		    }
		}
		else
		{
			result = XcelErrorCode.MISSING_SITE_NODE;
			ErrorCode.Set(ics, XcelErrorCode.MISSING_SITE_NODE);
		}


		return result;
	}

	/**
	 * Adds the asset to publications; then, if the node still has no parent, attaches it to the
	 * root of the first pending publication and saves it. In that case the node's save status
	 * replaces the superclass status, and the node is saved whatever super returned.
	 */
	public int AddToAssetPublication(ICS ics, String pubids)
	{
	   int result = super.AddToAssetPublication (ics, pubids);
	   if (m_oNode != null && m_oNode.Get("nparentid") == null)
       {
       		Enumeration enoom = pendingPubList.keys();
       		int count = 0;
       		if(enoom.hasMoreElements()) 
       		{
        	  	 String pubid = (String)enoom.nextElement();
        	  	 SitePlanNode root = SitePlanNode.GetPubRoot(ics, pubid);
            	 m_oNode.SetParent (root);  
            	 
       		}
       		m_oNode.SetObject(this);
	        result = m_oNode.Save(ics);
       }
       		
	   return result;            
	}

    public void SetParent (IAbstractNode oPage)
    {
        // The argument must be a Page, and both pages must have nodes; otherwise the cast or the
        // node access throws.
        m_oNode.SetParent (((Page)oPage).GetSiteNode());
    }

	@Override
	public void getPubDependencies(ICS ics, AssetList list) {
		super.getPubDependencies(ics, list);
 	    if (m_oNode != null)
        {
            IList subpages = m_oNode.Children(ics,null,null,null,null,null);
            list.add(ics,subpages,ApprovedAssetDependencies.depTypeToString(0),getAssetType(ics));
            // The -111 code that the child lookup or list addition may leave behind is cleared;
            // any other code is kept.
            if ( ErrorCode.Get(ics) == -111 )
            {
                ErrorCode.Clear(ics);
            }
            if ( subpages != null )
            {
                // keep the error code across releasing the list
                int err = ErrorCode.Get(ics);
                ics.RegisterList(subpages.getName(),null);
                ErrorCode.Set(ics,err);
            }
        }
	}
    
	/**
	 * Static forms delegate to Asset unchanged, so unlike the instance form below they add no
	 * SitePlanTree children.
	 */
	public static void getPubDepsAll(ICS ics, String assetType, IAsset [] assets, AssetList list, String listname)
	{
		Asset.getPubDepsAll(ics, assetType, assets, list, listname);
	}
	
    public static void getPubDepsAll(ICS ics, String assetType, String ids, char delim, AssetList list, String listname)
    {
		Asset.getPubDepsAll(ics, assetType, ids, delim, list, listname);
    }
	  
	/**
	 * Adds two groups of children for the given ids: rows in the relation table whose parent node
	 * belongs to one of these assets, added with a null dependency type, and SitePlanTree rows
	 * under those assets' nodes, added with the dependency type for 0. Both result lists are
	 * flushed and released after use, and both queries share one error buffer.
	 */
	public void getPubDepsAll(ICS ics, String ids, char delim, AssetList list, String listname) 
	{
	    String ids2 = ids.replace(delim,',');
	    if ( ids2 != null ) 
        {
	        AssetType type = getAssetType(ics);
            // The same type filter serves both queries, because both tables identify the owning
            // asset by otype and oid.
            String wheretype = new String("otype=" + quoteSQLString(ics,type.getStorageName()));
            String whereids = ics.SQLExp(getRelationStorage(ics),"OR","=",ids2.toString(),"oid"); 
            String query = new String("SELECT * FROM " + getRelationStorage(ics) + " where nparentid IN (SELECT nid FROM " + getRelationStorage(ics) + " WHERE " + wheretype + " AND (" + whereids +"))");
          
            StringBuffer errbuf = new StringBuffer();
            IList contentChildren = ics.SQL(getRelationStorage(ics),query,"temporary",-1,false,errbuf); 
            list.add(ics,contentChildren,null,getAssetType(ics)); 
            if ( contentChildren != null )
            {
                contentChildren.flush();
                ics.RegisterList(contentChildren.getName(),null);
            } 
            
            String whereids2 = ics.SQLExp("SitePlanTree","OR","=",ids2.toString(),"oid"); 
            String query2 = new String("SELECT * FROM SitePlanTree where nparentid IN (SELECT nid FROM SitePlanTree WHERE " + wheretype + " AND (" + whereids2 +"))");
            IList pageChildren = ics.SQL("SitePlanTree",query2,"temporary",-1,false,errbuf);
            list.add(ics,pageChildren,ApprovedAssetDependencies.depTypeToString(0),getAssetType(ics)); 
            if ( pageChildren != null )
            {
                pageChildren.flush();
                ics.RegisterList(pageChildren.getName(),null);
            }
        }
       
    }
	
    /**
     * Returns null after ReadNode found no node or after deserialization met a stream without node
     * data.
     */
    public IAbstractNode GetSiteNode ()
    {
        return m_oNode;
    }

    public String GetSiteNodeId (ICS ics)
    {
        // Null when the page has no node, otherwise the node's nid value as text.
        return (m_oNode == null) ? null : m_oNode.Get ("nid");
    }
    
    /**
     * Once the asset is voided, the node's children are detached, the node is re-parented from its
     * path list, marked with the code "Void" and saved. Only the superclass status is returned;
     * the node save's result is not.
     */
    public int Void (ICS ics)
    {
        int result = super.Void (ics);
        if (result == 0)
        {
            if (m_oNode != null)
            {
                m_oNode.UnplaceAllChildren (ics);
                
                // Get the node's parent
                SitePlanNode parent = null;
                IList hierarchy = m_oNode.NodePath(ics);
                if (hierarchy != null && hierarchy.hasData())
                {
                    // The row the cursor reaches after moveToRow(-2, 0) supplies the node that is
                    // set as the parent.
                    hierarchy.moveToRow(-2, 0);
                    parent = new SitePlanNode(ics, hierarchy);
                    if (parent != null)
                        m_oNode.SetParent(parent);
                }
                if (hierarchy != null)
                    ics.RegisterList(hierarchy.getName(),null);

                // Mark the node as void
                m_oNode.SetNodeCode("Void");
                m_oNode.Save (ics);
                // The -111 code that the node save may leave is cleared so it does not remain on
                // the request.
                if (ErrorCode.Get(ics) == -111)
                {
                	ErrorCode.Clear(ics);
                }
            }
        }
        return result;
    }

    
    /**
     * Children are detached and that change is saved before the node is deleted, and the asset is
     * deleted last. Only the asset deletion's status is returned.
     */
    public int Delete (ICS ics)
    { 
        if (m_oNode != null)
        {
            m_oNode.UnplaceAllChildren (ics);
            m_oNode.Save (ics);
            if (ErrorCode.Get(ics) == -111)
            {
            	ErrorCode.Clear(ics);
            }
            m_oNode.Delete (ics);
        }   
        return super.Delete (ics);
    }
    
    /**
     * Walks one level up the site plan. It returns null when this page has no node, the parent id
     * is missing or "0", the parent node cannot be loaded, the parent is a publication node, or
     * the parent asset fails to load. A found parent is loaded read-only and recorded as an EXISTS
     * dependency.
     */
    public ISitePlan GetParent (ICS ics)
    {
        SitePlanNode childNode = (SitePlanNode) this.GetSiteNode();
        SitePlanNode parentNode = null;
        String sParentId = null;
        Long parentId = null;
        ISitePlan parentPage = null;
        
        if (childNode == null)
        	return null;
        sParentId = childNode.Get("nparentid");
        if (sParentId == null || sParentId.equals("0"))
            return null;
        // For example, nparentid "57" loads node 57, and that node's oid, oversion and otype name
        // the parent asset.
        parentId = TextTo.aLong(sParentId);
        
        parentNode = (SitePlanNode) SitePlanNode.Load(ics, parentId);
        if (parentNode == null)
        	
        	return null;
        Long pageId = TextTo.aLong(parentNode.Get("oid"));
        Integer pageVer = TextTo.anInteger(parentNode.Get("oversion"));
        String pageType = parentNode.Get("otype");
        // a publication node has no parent page
        if (pageType.equals("Publication"))
        	return null;
        
        // This resolves to Page's own static Load, which consults the cache and reads the parent's
        // node too.
        parentPage = (ISitePlan) Load(ics, pageId, pageVer, false, pageType);
		if (parentPage == null)
		   return null;
        parentPage.TrackDependencies(ics, IApprovalDependency.DEPTYPE_EXISTS);
        return parentPage;
    }

	@Override
	public String GetExportPath(ICS ics, IAsset dummy) {
		// Defaults to the path built from the ancestors' paths, with no target id.
		return GetExportPath(ics, dummy, null, true);
	}

	/**
	 * Builds a path by joining the parents' paths recursively, so one parent load and dependency
	 * record happens per level of depth. For example, parent "/news" and own path "sports" give
	 * "/news/sports", while own path "/x/" gives "/news/x/", trimmed to "/news/x". With an empty
	 * own path the parent's result is returned as it is, which can be an empty string.
	 */
	public String GetExportPath(ICS ics, IAsset dummy, Long targetid, boolean oldTemplate) 
	{
	    // Without the old-template flag only this page's own path is used.
	    if ( ! oldTemplate )
	        return GetExportPath(ics,dummy,targetid);
	    String result = "";

        ISitePlan parent = this.GetParent(ics); 
        if ( parent != null )
        {
        	Page parentPage = (Page)parent;
            String parentResult = parentPage.GetExportPath(ics,null,targetid,true); 
            if ( parentResult != null && parentResult.length() > 0 )
            {
                result = parentResult;
            }
        }
    
        String path = GetExportPath(ics,null,targetid);  
	    if ( path == null || path.length() <= 0 )
	    {
	        return result;
	    }

	    if ( path.startsWith("/") )
	    {
	        result += path;
	    }
	    else
	    {
	        result += "/" + path;
	    }
	    if ( result.endsWith("/") && ! result.equals("/") )
	    {
	        result = result.substring(0,result.length()-1);
	    }
        if ( result.length() == 0 )
        {
            result = null;
        }

        return result;
	}
    

    /**
     * Adds two form descriptor strings to the field list and then lets Asset.Inspect add the
     * common fields. The category field is an editable optional string enum of quoted
     * code=description pairs; the ranked-members field is an array of rank/ref structs whose ref
     * may be any type marked as can-be-child.
     */
    public static FTValList Inspect(ICS ics, String sAssetType, String subtype, FTValList fieldlist, Long pubid)
    {
        FTValList fields = fieldlist;
        if ( fields == null )
            fields = new FTValList();
       
            
        try
        {   
            // Add Category
            String value = getUIForm(ics, sAssetType, CATEGORY, "Category");
            value += "editable optional string enum[";
            
            // Get the list of categories into an enum
            FTValList where = new FTValList();
			where.setValString("assettype", sAssetType);
            IList categoryCodes = ContentCatalog.Lookup(ics,"Category",where,null);
            // The category field is written only when there are category rows. For example, rows
            // A/Alpha and B/Beta give enum["A"="Alpha","B"="Beta"].
            if (categoryCodes != null && categoryCodes.hasData())
            {
                value += "\""+categoryCodes.getValue("category")+"\"";
                value += "=\""+categoryCodes.getValue("description")+"\"";
                while (categoryCodes.moveToRow(1, 0))
                {
                    value += ",\""+categoryCodes.getValue("category")+"\"";
                    value += "=\""+categoryCodes.getValue("description")+"\"";
                }
                value += "] ";
                fields.setValString(CATEGORY, value);
            }
            if (categoryCodes != null)
                ics.RegisterList(categoryCodes.getName(), null);

            // Add the ranked members to the asset
            value = getUIForm(ics,sAssetType,"Association-unnamed","Ranked Members"); 
            value += "editable optional array 0 ";
            value += "struct [";
            value += "rank=optional int unconstrained ,";
            value += "ref=required assetreference types [";

            // Get the list of content asset types 
    		FTValList canbechild = new FTValList();
            canbechild.setValString(AssetType.CANBECHILD,AssetType.CANBECHILDTRUE);
            IList assettypes = AssetType.List(ics, canbechild, null);
            String legalchildren = new String("");
            if (assettypes != null && assettypes.hasData())
            {
                boolean needComma = false;
                do
                {
                    boolean bLegalAssetType = true; 
                    
    					if ( bLegalAssetType )
    					{
    					    // needComma puts separators only between entries, so the type list has
    					    // no leading or trailing comma.
    					    if ( needComma )
    					    {
    					        legalchildren += ",";
    					    }
    					    legalchildren += "\"" + assettypes.getValue("assettype") + "\"";
    					    legalchildren += "=\"" + assettypes.getValue("description") + "\"";
    					    needComma = true;
    					}
                    
                } while (assettypes.moveToRow(1, 0));

                ics.RegisterList(assettypes.getName(), null);
            }  
            
            value += legalchildren + "] ";
            value += "] ";
            
            fields.setValString("Association-unnamed", value);
        }
        catch (NoSuchFieldException e) { }
        Asset.Inspect(ics, sAssetType, subtype, fields,pubid);
        return fields;
    }
    
    
	public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType) 
	{
		// Marks the type as core and as using the SitePlanTree; the ICS and type name arguments
		// are not consulted.
		AssetTypeProperties props = new AssetTypeProperties();
		
		props.setIsCoreAssetType(true);
		props.setUsesSitePlanTree(true);
		
		return props;
	}
    
    
    /**
     * Rules for the ranked-members association only; other attributes go to the superclass. Adding
     * is always allowed. Remove and change need at least one ranked child, moveto needs at least
     * two, and any other action is refused. The ranked child list is released before returning.
     */
    public boolean canTakeAction (ICS ics, String action, String attributename, String memberid, String replacingmember)
    {
        if ( ! attributename.equals("Association-unnamed") )
        {
            return super.canTakeAction(ics,action,attributename,memberid,replacingmember);
        }
        
        // If we are adding a member, do not bother checking the legality of the move.
        boolean result = false;
        if ( action.equalsIgnoreCase("add") )
        {
            return  true;
        }
        
        IList rankedChildren = this.Children(ics,null,null,null,"-","nrank");
        if (rankedChildren != null && rankedChildren.hasData())
        {
            if ( action.equalsIgnoreCase("remove") || action.equalsIgnoreCase("change") )
            {
                result = true; 
            }

            // We can only move-to if there is more than one child
            if ( action.equalsIgnoreCase("moveto") && rankedChildren.numRows() > 1 )
            {
                result = true; 
            }
        }
        
        if ( rankedChildren != null )
        {
            ics.RegisterList(rankedChildren.getName(), null);
        }
        
        return result;
    }
    
    /**
     * For the ranked-members association, returns the asset types enabled in the given publication
     * that are marked as can-be-child. The result is null when the publication does not load or
     * enables no types.
     */
    public IList LegalChildTypes (ICS ics, String attributename, String pubid) throws AssetException
    {
        if ( ! attributename.equals("Association-unnamed") )
        {
            return super.LegalChildTypes(ics,attributename,pubid);
        }
        
        // Only the asset types enabled in the publication are checked
        SingleStringList list = null;
        Publication aPub = Publication.Load(ics, TextTo.aLong(pubid), null, false);
        if (aPub != null)
        {
            try
            {
                IList assettypes = aPub.GetEnabledAssetTypes(ics);
        		if (assettypes != null && assettypes.hasData())
        		{
        		    // Two passes over the rows: the first counts the legal types so the list can
        		    // be sized, and the second fills it. The second pass must see the same rows
        		    // for rownum to stay below the list size.
        		    int numLegalAssetTypes = 0;
        		    do
        		    {
        		        if ( assettypes.getValue(AssetType.CANBECHILD).equals(AssetType.CANBECHILDTRUE) )
        		        {
        		            numLegalAssetTypes++;
        		        }
        		    } while ( assettypes.moveToRow(1,0));
        		    
        		    list = new SingleStringList (numLegalAssetTypes, "assettype");
        		    assettypes.moveToRow(0,0);
        		    int rownum = 0;
        		    do
        		    {
            		    if ( assettypes.getValue(AssetType.CANBECHILD).equals(AssetType.CANBECHILDTRUE) )
            		    {
            		        list.setRow(rownum++,assettypes.getValue("assettype"));
            		    }
        		    } while ( assettypes.moveToRow(1,0));
        		}
        		
                if (assettypes != null)
                    ics.RegisterList(assettypes.getName(), null);
    
            }
            catch (NoSuchFieldException nse)
            {
                ics.LogMsg("Page.LegalChildTypes no such field exception" + nse);
            }

        }
        return list;
    }
    
    /**
     * After the superclass copy, gives this page's node the source node's rank and code and
     * re-parents it inside the replicated tree. Both pages must have nodes. The parent is either
     * the copy of the source's parent page or, for a top-level source, the root of the new
     * publication. A missing mapped parent or a failed node save throws AssetException.
     */
    public void CopyFixAssetData (ICS ics, IAsset srcAsset, IReplicate replicate) throws AssetException
    {
        super.CopyFixAssetData(ics,srcAsset,replicate);
        Integer newrank = ((Page)srcAsset).GetSiteNode().GetNodeRank();
        String newcode = ((Page)srcAsset).GetSiteNode().GetNodeCode();
        this.GetSiteNode().SetNodeCode(newcode);
        this.GetSiteNode().SetNodeRank(newrank);
        ISitePlan srcparent = ((Page)srcAsset).GetParent(ics); 
        String newparentid = null;
        if ( srcparent != null )
        {
            newparentid = replicate.getNewAssetId((srcparent.GetObjectId()).toString(),srcparent.GetObjectType());
	        Long newpageid = TextTo.aLong(newparentid);
	        // A null or zero id from the replicate means the parent page was not copied, so the
	        // tree position cannot be rebuilt.
	        if (newpageid == null || newpageid.longValue() == 0)
	            throw new AssetException("Page.CopyFixAssetData - parnet page not found in replicate, cannot update SitePlanTree.");
	        ISitePlan newparent = (ISitePlan)callLoad(ics,newpageid,null,srcparent.GetObjectType(),false);
            // The node id of the copied parent page is parsed as a long and loaded, so that page
            // must already have a saved node.
            this.GetSiteNode().SetParent((IAbstractNode)SitePlanNode.Load(ics,Long.valueOf(Long.parseLong(newparent.GetSiteNodeId(ics)))));
        }
        else
        {
            String pubid = replicate.getNewPubId();
       	 	SitePlanNode root = SitePlanNode.GetPubRoot(ics, pubid);
            this.GetSiteNode().SetParent(root);
        }
        if ( this.m_oNode.Save(ics) != 0 )
        {
            throw new AssetException("Page Asset SitePlanTree not updated");
        } 
    }
    
    public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName) 
	{
	    // Delegates to Asset with no page-specific changes.
	    return Asset.createAssetTypeDescriptor(ics, typeName);
	}
    
    /**
     * Appends a multiple-valued association named "-" with the label "Ranked Members" and EXACT
     * dependencies, whose allowed types are the can-be-child asset types.
     */
    @Override
    public List<AssetAssociationDef> getAssetAssociationDefs(ICS ics, String subtype)
    throws AssetException {
		List<AssetAssociationDef> ret = new ArrayList<AssetAssociationDef>();
		ret.addAll(super.getAssetAssociationDefs(ics, subtype));
		
		FTValList canbechild = new FTValList();
		canbechild.setValString(AssetType.CANBECHILD,AssetType.CANBECHILDTRUE);
		IList assettypes = AssetType.List(ics, canbechild, null);
		List<String> legalchildren = new ArrayList<String>(); 
		if (assettypes != null && assettypes.hasData()) {
			for(int i=0;i < assettypes.numRows(); i++){
				try {
					// Rows are addressed from 1 to numRows here; a row without the assettype field
					// is skipped.
					assettypes.moveTo(i+1);
					legalchildren.add(assettypes.getValue("assettype"));
				} catch (NoSuchFieldException e) {
				}
			}
		}
		if (assettypes != null)
			ics.RegisterList(assettypes.getName(), null);
    	AssetAssociationDefImpl associationDef = new AssetAssociationDefImpl("-", "Ranked Members", 
    			legalchildren, DependencyTypeEnum.EXACT);
    	associationDef.setMultiple(true);
    	ret.add(associationDef);
    	return ret;
    }
    
    public void writeBinaryObject (ObjectOutputStream x) throws java.io.IOException
    {
        // Node data follows the asset data only when a node exists, and the read methods below
        // rely on this.
        super.writeBinaryObject(x);
        if (m_oNode != null)
            m_oNode.writeBinaryObject(x);
    }
    
    /**
     * Fills the node that the constructor created; the node's data is read right after the
     * asset's.
     */
    public void readBinaryObject (ObjectInputStream x) throws Exception
    {
         super.readBinaryObject(x);
         // A page without a node wrote none, so its stream ends after the asset data.
         try
         {
             m_oNode.readBinaryObject(x);
         }
         catch (java.io.EOFException e)
         {
             m_oNode = null;
         }
    }
    
    public void writeBinaryObject (ObjectOutputStream x, boolean fileNameOnly) throws java.io.IOException
    {
        // The fileNameOnly flag only changes the superclass part; the node is written exactly as
        // in the plain form.
        super.writeBinaryObject(x, fileNameOnly);
        if (m_oNode != null)
            m_oNode.writeBinaryObject(x);
    }
    
    /**
     * Counterpart of the fileNameOnly writer, with the same handling of a stream that ends after
     * the asset data.
     */
    public void readBinaryObject (ObjectInputStream x, boolean fileNameOnly) throws Exception
    {
         super.readBinaryObject(x, fileNameOnly);
         // A page without a node wrote none, so its stream ends after the asset data.
         try
         {
             m_oNode.readBinaryObject(x);
         }
         catch (java.io.EOFException e)
         {
             m_oNode = null;
         }
    }
}
