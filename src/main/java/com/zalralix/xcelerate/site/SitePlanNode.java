package com.zalralix.xcelerate.site;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.system.SessionFactory;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.interfaces.IAbstractObject;
import com.zalralix.framework.objects.AbstractNode;
import com.zalralix.framework.objects.TreeCatalog;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.basic.common.TripleStringList;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * A node in the "SitePlanTree" catalog. The place and unplace methods do not write to the
 * database. They queue the changed child nodes in pendingSaveList, and those nodes are written
 * only when Save runs on this node.
 */
public class SitePlanNode extends AbstractNode 
{
	private static final long serialVersionUID = -8208251116437115495L;

	// -------------------------------------------------------------------------
	// Class constants

	public static final String sSitePlanCatalog = "SitePlanTree";

	/**
	 * These are the node codes kept in ncode. Placed nodes hang under their real parent. Unplaced
	 * nodes are reparented to the publication root with rank 1.
	 */
	public static final String sUnplacedCode = "UnPlaced";
	public static final String sPlacedCode = "Placed";
	public static final String sVoidCode = "Void";

	private static final String sPublicationAssetType = "Publication";

	private static final String m_sPageName = "PageName";
	private static final String m_sParentName = "ParentName";
	private static final String m_sNodeLevel = "NodeLevel";
	private static final String m_sPlaced = "PlacedValue";
	private static final String m_sAssetType = "AssetType";
	private static final String m_sId = "Id";
	private static final String m_sHasChildren = "HasChildren";
    /**
     * This output key differs from the record column m_sNid ("nid") only in case. "Nid" is written
     * into FTValList entries, while "nid" is read from tree records.
     */
    private static final String m_sNodeId = "Nid";
	private static final String m_sTrue = "true";
	private static final String m_sFalse = "false";

	// Use these to gather node fields from a RecArray.
	public static final String m_sObjectId = "oid";
	/**
	 * Column names read from tree records through Get or IList.getValue.
	 */
	public static final String m_sNcode = "ncode";
	public static final String m_sNid = "nid";
	private static final String m_sName = "name";
	public static final String m_sNrank = "nrank";
	public static final String m_sObjectType = "otype";
	public static final String m_sVersion = "oversion";
	public static final String m_sParentId = "nparentid";

	/**
	 * A vector of pending nodes (children) that need to be
	 * saved but have not yet been added to the DB
	 */
	Vector pendingSaveList = new Vector();

	/**
	 * Constructor.
	 */
	public SitePlanNode()
	{
		// A node built with no arguments starts unplaced until a place method or SetNodeCode
		// changes it.
		super( sSitePlanCatalog );
		SetNodeCode( sUnplacedCode );
	}

	/**
	 * Constructor.
	 * @param lParentId the parent id
	 * @param sAssetType the type of the page/pub
	 * @param lObjectId the object id 
	 * @param iObjectVersion the version of the object
	 * @param iNodeRank the rank of this node in the tree
	 * @param sNodeCode the code for this node (Placed/Void/Unplaced)
	 */
	public SitePlanNode(	Long lParentId, 
							String sAssetType, 
							Long lObjectId,
							Integer iObjectVersion,
							Integer iNodeRank, 
							String sNodeCode )
	{
		super( 	sSitePlanCatalog,
				lParentId, 
				sAssetType,
				lObjectId, 
				iObjectVersion,
				iNodeRank,
				sNodeCode );
	}

	/**
	 * Constructor. Gathers the node fields from the given list.
	 */
	public SitePlanNode( ICS ics, IList list )
	{
		// The catalog name is set before Gather fills the fields from the current row of the list.
		super(sSitePlanCatalog );	// Initializes the catalog name
		Gather( ics, list );
	}

	//------------------------------------------------------------------------------
	// Class statics

	/**
	 * Install the node into the tree. Must extend to specify a catalog name.
	 * Side effect: May set an error code
	 * @param ics CallServer object
	 * @param path the path where the object appears in the tree.
     * @param sUploadDir the upload directory
	 * @param sAclList comma seperated string of ACLs
	 * @param bTracked whether the node is tracked
	 */
	public static int Install(	ICS ics,
								Vector path,
								String sUploadDir,
								String sAclList,
                                boolean bTracked )
	{
		// Delegates with the site plan catalog fixed and returns the status code from
		// AbstractNode.Install.
		return AbstractNode.Install(	ics, 
										path, 
										sUploadDir,
										sAclList,
                                        bTracked,                                         
										sSitePlanCatalog );
	}

	/**
	 * Lookup the node with the given object id, object type and version.
	 */
	public final static IList Lookup(	ICS ics,
										String sPageAssetType, 
										Long lObjectId, 
										Integer iObjectVersion )
	{
		return AbstractNode.Lookup(	ics,
									sSitePlanCatalog,
									sPageAssetType,
									lObjectId, 
									iObjectVersion );
	}

	/**
	 * Find the root for a specified item.
	 * This is typically a publication.
	 * @param ics The CS object
	 * @param sAssetType Type of the target, ignored; Publication is always used
	 * @param lObjectId The ID of the target object
	 * @param iObjectVersion The version of the target object
	 * @param sNodeCode The status of the target object
     * @param sOrder The sort order
	 * @return The root record of the tree
	 */
	public static IList Root( 	ICS ics,
								String sAssetType,
								Long lObjectId,
								Integer iObjectVersion,
								String sNodeCode,
								String sOrder )
	{
		// sAssetType is never passed on, because the root is always looked up as a Publication.
		// lObjectId must therefore be a publication id.
		return AbstractNode.Root( 	ics,
									sPublicationAssetType,
									lObjectId,
									iObjectVersion,
									sNodeCode,
									sOrder,
									sSitePlanCatalog );
	}

	//------------------------------------------------------------------------------
	// Class members

	/**
	 * Return the pending child list.
	 * @return a list of child nodes that have not yet been saved.
	 */
	public Vector getPendingNodeList()
	{
		// Returns the live vector, not a copy. Nodes a caller adds here are saved by the next
		// Save.
		return pendingSaveList;
	}

	/**
	 * Sets FTValList values for the Publication.  Used by ListPages.
	 * @param ics The CS object 
	 * @param aPubParams A collection where values will be stored
	 * @param sParentName A name of the parent node
	 * @param ilGrandChildList decides whether thr node has children
	 * @param level The level
	 */
	private boolean 
	GetPublicationNodeParams( 	ICS ics, 
								FTValList aPubParams,
								String sParentName,
								IList ilGrandChildList,
								int level )
	{
		// Get the name of this page
		String sObjectId = Get( m_sObjectId );
		// The stored oid must be numeric, or the Long constructor throws NumberFormatException.
		Long lObjectId = new Long( sObjectId );
		Publication oPublication = Publication.Load( ics, lObjectId, null, false );
		String sMyName = oPublication.Get( m_sName );
		
		// Gather all of the sundry requested parameters
		// together for the collector here.
		aPubParams.setValString( m_sPageName, sMyName );
		aPubParams.setValString( m_sParentName, sParentName );
		// A publication node is always reported as placed, whatever its own ncode holds.
		aPubParams.setValString( m_sPlaced, sPlacedCode );
		aPubParams.setValString( m_sNodeLevel, Integer.toString( level));
		aPubParams.setValString( m_sAssetType, sPublicationAssetType );
		aPubParams.setValString( m_sId, sObjectId );
		aPubParams.setValString( m_sNodeId, Get(m_sNid) );
		
		// HasChildren only reports whether a child list was returned. A null list is taken to mean
		// no children.
		String sHasChildren = null;
		if (ilGrandChildList != null)
			sHasChildren = m_sTrue;
		else
			sHasChildren = m_sFalse;
		
		aPubParams.setValString( m_sHasChildren, sHasChildren );
		
		return true;
	}
	
	/**
	 * Read Page Node Params
	 * @param ics CS interface pointer
	 * @param aPageParams The collection
	 * @param sParentName The parent node title
	 * @param ilGrandChildList Child list
	 * @param level The depth of the page tree
	 * @param sPageName Page name, loaded from the asset when null
	 * @param sPageId Page id
	 * @param sPageAssetType Page asset type
	 * @return A boolean indicating whether the params were retrieved
	 */
	private boolean GetPageNodeParams( 	ICS ics, 
										FTValList aPageParams,
										String sParentName,				
										IList ilGrandChildList,
										int level,
                                        String sPageName,
										String sPageId,	
										String sPageAssetType )
	{
		// A page reports its own ncode, unlike the publication variant, which is always Placed.
		String sPlaced = Get( m_sNcode );
		String sMyName = sPageName;
		String sMyId = sPageId;

		// Get the name of this page
        if( sPageName == null )
        {
            Long lObjectId = new Long( Get( m_sObjectId ) );
            IAsset oPage = (IAsset) Asset.Load( ics, lObjectId, null, false, sPageAssetType );
            sMyName = oPage.Get( m_sName );
            sMyId = Get( m_sObjectId );
        }
		
		// Gather all of the sundry requested parameters
		// together for the collector here.
		aPageParams.setValString( m_sPageName, sMyName );
		aPageParams.setValString( m_sParentName, sParentName );
		aPageParams.setValString( m_sPlaced, sPlaced );
		aPageParams.setValString( m_sNodeLevel, Integer.toString( level));
		aPageParams.setValString( m_sAssetType, sPageAssetType );
		aPageParams.setValString( m_sId, sMyId );
		aPageParams.setValString( m_sNodeId, Get(m_sNid) );
		
		String sHasChildren = null;
		if (ilGrandChildList != null)
			sHasChildren = m_sTrue;
		else
			sHasChildren = m_sFalse;
		
		aPageParams.setValString( m_sHasChildren, sHasChildren );
		
		return true;
	}
    
        
        /**
         * Publications load through Publication.Load. Other types load through Asset.callLoad with
         * the stored version, and the method returns null when that load yields nothing.
         */
        public String GetPageName(ICS ics) {

            String sMyName = null;
            Long lObjectId = TextTo.aLong(Get( m_sObjectId ));
            String sObjectType = Get(m_sObjectType);
            Integer iVersion = TextTo.anInteger(Get( m_sVersion ));
            String classname = null;
            
            if(sPublicationAssetType.equals(sObjectType)) {             
		Publication oPublication = Publication.Load( ics, lObjectId, null, false );
				sMyName = oPublication.Get( m_sName );
            }
            else { 
                IAsset oPage = Asset.callLoad(ics, lObjectId, iVersion, sObjectType, false );
                if(null!= oPage)
                    sMyName = oPage.Get(m_sName);
            }
            return sMyName;
        }
        
	/**
	 * Get the Child Page Nodes
	 * @param ics CS interface pointer
	 * @param aAllPageParams The collection
	 * @param sParentName The parent node title
	 * @param ilChildList Child list
	 * @param iLevel The depth of the page tree
	 * @param iTargetLevel The maximum level to search
	 * @return A boolean indicating success
	 */
	private boolean GetChildPageNodes( 	ICS ics, 
										Vector aAllPageParams,
										String sParentName,		
										IList ilChildList,
										int iLevel,
										int iTargetLevel,
										String sPageAssetType )
	{		
		// Recursion ends on a null list or once the target level is reached. Example with iLevel 0
		// and iTargetLevel 3: children are listed at levels 1, 2 and 3, and the next call stops
		// because 3 < 3 fails.
		if (	ilChildList != null
			 && iLevel < iTargetLevel )
		{
			iLevel++;
			
			int iNumChildren = ilChildList.numRows();
			// IList rows are numbered from 1.
			for ( int i = 1; i <= iNumChildren; i++ )
			{
				// We will store the following quantities from the list.
				String sChildNid = null;
				String sChildPageName = null;
				String sChildPageId = null;

				ilChildList.moveTo(i);
				
				try
				{
					sChildNid      = ilChildList.getValue(m_sNid);
					sChildPageName = ilChildList.getValue(m_sName);
					// The page id comes from the row's "id" column, not from "oid".
					sChildPageId   = ilChildList.getValue("id");
				}
				catch (NoSuchFieldException e) {/* ignore these for now */}

				// Instantiate the child in order to call its Children() method
				Long lChildNid = new Long( sChildNid );
				SitePlanNode oChild = (SitePlanNode)Load( ics, lChildNid );

				// Create an FTValList container for the information we want
				// to gather from this node.
				FTValList aThisPageParams = new FTValList();

				// Find out whether this node has children, and ValList
				// it if it does.
				IList ilGrandChildList = oChild.Children( ics, 
															  sPageAssetType, 
															  null, 
															  null, 
															  sPlacedCode, 
															  SitePlanNode.m_sNrank );
				// Get page node params for the current node.
				oChild.GetPageNodeParams( ics, 
										  aThisPageParams, 
										  sParentName, 
										  ilGrandChildList, 
										  iLevel,
										  sChildPageName,
										  sChildPageId,
										  sPageAssetType );

				// Each parent is appended before its descendants, so the vector is a depth-first
				// pre-order listing. The child's name then serves as the parent name for its own
				// subtree.
				aAllPageParams.addElement( aThisPageParams );

				// Recurse.
				oChild.GetChildPageNodes( ics, 
										  aAllPageParams, 
										  aThisPageParams.getValString(m_sPageName), 
										  ilGrandChildList, 
										  iLevel, 
										  iTargetLevel,
										  sPageAssetType );

				// The grandchild list is released only after the recursive call has finished
				// iterating it.
				if (ilGrandChildList != null)
					ics.RegisterList( ilGrandChildList.getName(), null );
			}
		}
		
		return true;
	}
	
	/**
	 * Find the root for this item.  
	 * @param ics A reference to the ICS interface
     * @return the root node
	 */
	public SitePlanNode GetPubRoot( ICS ics )
	{
		SitePlanNode root = null;
		// A parent id of "0" marks a publication root, so the node is its own root.
		if (Get(SitePlanNode.m_sParentId).equals("0")) return this;  // Publications have no parent
		
		// Get the "nodepath" to root as a list
		IList nodepath = NodePath(ics);
		if (nodepath != null && nodepath.hasData())
		{
			nodepath.moveToRow(-2, 0);
			root = new SitePlanNode(ics,nodepath);    // Use this to load the root SitePlanNode
		}
		// The path list is released whether or not it held data. If there was no usable path, null
		// is returned.
		if (nodepath != null) ics.RegisterList(nodepath.getName(), null);
		return root;
	}

	/**
	 * Find the root for a specified publication.
	 * @param ics The CS object
	 * @param pubid The publication id
	 * @return The root record of the given publication
	 */
        
	public static SitePlanNode GetPubRoot( ICS ics, String pubid )
	{
		SitePlanNode root = null;
		// A null publication id yields null without a lookup.
		if (pubid == null) return root;
		IList rootlist = Root(ics,null,TextTo.aLong(pubid),null,null,null);
		if (rootlist != null && rootlist.hasData())
		    root = new SitePlanNode(ics,rootlist); // Use this to load a SitePlanNode
		if (rootlist != null) ics.RegisterList(rootlist.getName(), null);
		return root;
	}
    
	/**
	 * Save any modifications to the database. Require that non-Publications
	 * have a non-null parent id.
	 * 
         * @param ics_ CS interface pointer
	 */
        @Override
	public int Save( ICS ics_ )
	{
		int result = 0; // Presume success
		// Make sure that a root exists (Publication) for this node
		if (!GetObjectType().equals(sPublicationAssetType) && Get(m_sParentId) == null) 
		{
			String errmsg = "SitePlanNode.Save: No publication root found ";
			ErrorCode.Set(ics_, XcelErrorCode.MISSING_PUBLICATION, errmsg);

			ics_.LogMsg( errmsg );

			result = XcelErrorCode.MISSING_PUBLICATION;
		}

		if (result == 0) result = super.Save(ics_);
		  
		// Pending children are saved only after this node saved successfully. Every child is
		// attempted even after a failure, and the last non-zero code is returned.
		if (result == 0 && !pendingSaveList.isEmpty())
		{
			Enumeration enumSaves = pendingSaveList.elements();
			while (enumSaves.hasMoreElements())
			{
				SitePlanNode childNode = (SitePlanNode)enumSaves.nextElement();
				int error = childNode.Save(ics_);
				if (error != 0) result = error; // Return last error...
			}
		}

		return result;
	}
	
	/**
	 * List the pages from a specified tree. Lists 
	 * either placed or unplaced pages (or both, if requested).
	 * When extracting data, stores both "Page" name
	 * and "Level" immediately following. Such is the structure
	 * that the UI expects to find.
	 * @param ics CallServer object
	 * @param aPlacedPageList Placed pages to be listed
	 * @param aUnplacedPageList Unplaced pages to be listed
	 * @param iLevelsWanted The number of levels to search
	 */
	public void ListPages( 	ICS ics,									
							Vector aPlacedPageList,
							Vector aUnplacedPageList,
							int iLevelsWanted,
							String sPageAssetType )
	{
		// aRootParams is never added to aPlacedPageList. Only its page name is used, as the parent
		// name of the level 1 placed pages.
		FTValList aRootParams = new FTValList();

		// Grab unplaced pages first,
		// putting them all on level 1,
		// with "Unplaced" as the parent name.
		if( aUnplacedPageList != null )
		{
			// Begin with the doorstop pubroot obj.
			SitePlanNode pubRoot = GetPubRoot(ics);
			// Unplaced pages are children of the publication root, not of this node. They are
			// listed at level 1 with "Unplaced" as parent name, and their placed descendants
			// follow from level 2.
			IList ilChildList = pubRoot.Children( ics, sPageAssetType, null, null, sUnplacedCode, SitePlanNode.m_sNrank );
			
			if( ilChildList !=  null )
			{
				int iNumChildren = ilChildList.numRows();
				for ( int i = 1; i <= iNumChildren; i++ )
				{
					// We will store the following quantities from the list.
					String sChildNid = null;
					String sChildPageName = null;
					String sChildPageId = null;

					ilChildList.moveTo(i);
					
					try
					{
						sChildNid      = ilChildList.getValue(m_sNid);
						sChildPageName = ilChildList.getValue(m_sName);
						sChildPageId   = ilChildList.getValue("id");
					}
					catch (NoSuchFieldException e) {/* ignore these for now */}

					// Instantiate the child in order to call its Children() method
					Long lChildNid = new Long( sChildNid );
					SitePlanNode oChild = (SitePlanNode)Load( ics, lChildNid );

					// Create an FTValList container for the information we want
					// to gather from this node.
					FTValList aThisPageParams = new FTValList();

					// Find out whether it has children, and ValList it if it does.
					IList ilGrandChildList = oChild.Children( ics, sPageAssetType, null, null, sPlacedCode, SitePlanNode.m_sNrank );

					// Get page node params for the current node.
					oChild.GetPageNodeParams( 	ics, 
												aThisPageParams, 
												"Unplaced", 
												ilGrandChildList, 
												1, 
												sChildPageName,
												sChildPageId,
												sPageAssetType );

					aUnplacedPageList.addElement( aThisPageParams );

					// Recurse.
					oChild.GetChildPageNodes( 	ics, 
												aUnplacedPageList, 
												aThisPageParams.getValString(m_sPageName), 
												ilGrandChildList, 
												1, 
												iLevelsWanted,
												sPageAssetType );
                    
                    // clean up and delete temporary lists
                    if (ilGrandChildList != null)
                    {
                        // The error code is saved and restored so that releasing a temporary list
                        // does not change the code left by earlier calls.
                        int err = ErrorCode.Get(ics);
                        ics.RegisterList( ilGrandChildList.getName(), null ); // Delete previous list.
                        ErrorCode.Set(ics, err);
                    }
				}

                // clean up and delete temporary lists
                int err = ErrorCode.Get(ics);
                ics.RegisterList( ilChildList.getName(), null ); // Delete previous list.
                ErrorCode.Set(ics, err);

			}
		}
		
		// now grab placed pages by fetching
		// this Site Plan's Node's list from
		// the database and recursing.....
		if( aPlacedPageList != null )
		{
			IList ilGrandChildList = Children( ics, sPageAssetType, null, null, sPlacedCode, SitePlanNode.m_sNrank );

			// Get the App root's info, as it exists.

			if (sPublicationAssetType.equals(Get(m_sObjectType)))
			{
				// Root info is gathered at level 0 with an empty parent name, so the first real
				// pages come out at level 1.
				GetPublicationNodeParams( ics, aRootParams, "", ilGrandChildList, 0);
			}
			else
			{
			    GetPageNodeParams( ics, aRootParams, "", ilGrandChildList, 0, null, null,sPageAssetType );
			}
			
			if( ilGrandChildList != null )
			{
				GetChildPageNodes( 	ics, 
									aPlacedPageList, 
									aRootParams.getValString(m_sPageName), 
									ilGrandChildList, 
									0, 
									iLevelsWanted,
									sPageAssetType );
				
				// clean up and delete temporary lists
				int err = ErrorCode.Get(ics);
				ics.RegisterList( ilGrandChildList.getName(), null ); // Delete previous list.
				ErrorCode.Set(ics, err);
			}
		}
		
		// Clear row selection error
		if( ErrorCode.Get(ics) == -111 ) 
		{ 
			ErrorCode.Clear( ics ); 
		}
	}

	/**
	 * Load the node with the given node id.
	 */
	public static IAbstractBase Load( ICS ics, Long lNodeId )
	{
		SitePlanNode result = new SitePlanNode();
		// Returns null when Read reports a non-zero status.
		if ( result.Read( ics, lNodeId) != 0 ) result = null;
		 
		return result;
	}

    /**
     * Places the given object under this node with the given rank. An already
     * placed child gets its rank changed; an unplaced one is moved under this node.
     * @param ics CS interface pointer
     * @param oIChildObject the child object
     * @param oRank the rank
     * @return OK
     */
	public int PlaceChild(ICS ics, IAbstractObject oIChildObject, Integer oRank )
	{
		SitePlanNode node = null; 

		// Try to find child among this children for placing rank change
		IList childList = Children(ics, null, oIChildObject.GetObjectId(), null, sPlacedCode, null);
		if (childList != null)
		{
			Integer ichildRank = null;
			try
			{
				String schildRank = childList.getValue(m_sNrank);
				ichildRank = new Integer(schildRank); 
			}
			catch (NoSuchFieldException e) {/* ignore these for now */}

			// The node is queued for saving only when the rank actually differs.
			if (!ichildRank.equals(oRank))
			{
				node = new SitePlanNode(ics,childList);  
				node.SetNodeRank(oRank);
				AddToPendingList( node );
			}

			// clean up and delete temporary lists
			int err = ErrorCode.Get(ics);
			ics.RegisterList( childList.getName(), null ); // Delete previous list.
			ErrorCode.Set(ics, err);
		}
		else
		{            
			// Try to find the child in the unplaced collection and place it
			if (ErrorCode.Get(ics) == -111) ErrorCode.Clear(ics);
			// else pass on the error ...

			SitePlanNode root = GetPubRoot(ics);
			if (root != null)
			{
				// Unplaced nodes sit under the publication root, so the search goes there rather
				// than to this node.
				IList unplacedList = root.Children(ics, null, oIChildObject.GetObjectId(), null, sUnplacedCode, null);
				if (unplacedList != null)
				{
					node = new SitePlanNode(ics,unplacedList);
					// Move to placed collection and parent it to me with rank = oRank   
					node.SetNodeCode(sPlacedCode);
					node.SetParent(this);
					node.SetNodeRank(oRank);
					AddToPendingList(node);

					ics.RegisterList( unplacedList.getName(), null ); // Delete unplaced list.
				}
			}
		}

		// Always returns 0. An object found in neither list is silently left alone, and found
		// nodes change only when Save runs.
		return 0;
	}
    
    public int PlaceChild(ICS ics, Long lNodeId, Integer iRank )
    {
    	// Places the node under this one with the given rank, whatever its current code or parent.
    	// An unknown node id does nothing.
    	SitePlanNode node = (SitePlanNode)Load( ics, lNodeId);
        
    	SitePlanNode parent = this;

    	if (node != null)
    	{
    		node.SetNodeCode(sPlacedCode);
    		node.SetParent(parent);
    		node.SetNodeRank(iRank);
    		AddToPendingList(node);
    	}
                
    	return 0;
    }
    
    /**
     *  
     * @param ics an ICS interface pointer
     * @param lNodeId The DB id of the node
     * @return OK 
     */
    public int UnplaceChild(ICS ics, Long lNodeId )
    {
    	// The node moves to the publication root with rank 1. Every unplaced node therefore ends
    	// up with the same rank.
    	SitePlanNode node = (SitePlanNode)Load( ics, lNodeId);

    	if (node != null)
    	{
    		node.SetNodeCode(sUnplacedCode);
    		SitePlanNode pubRoot = node.GetPubRoot(ics);
    		node.SetParent(pubRoot);
    		Integer rank1 = new Integer(1);
    		node.SetNodeRank(rank1);

    		AddToPendingList( node );
    	}

    	return 0;
    }
    
    
    /**
     *  
     * @param ics CS interface pointer
     * @return OK
     */
    public int UnplaceAllChildren(ICS ics)
    {
    	SitePlanNode node = null;
    	SitePlanNode pubRoot = GetPubRoot(ics);

    	// Collect the whole placed list and unplace them all     
    	IList allChildren = Children(ics, null, null, null, sPlacedCode, null);
    	if (allChildren != null)
    	{

    		// The do-while handles the current row before moving on, and the loop ends when
    		// moveToRow(1,0) returns false.
    		do
    		{
    			node = new SitePlanNode(ics,allChildren);
    			node.SetNodeCode(sUnplacedCode);
    			node.SetParent(pubRoot);
    			Integer rank1 = new Integer(1);
    			node.SetNodeRank(rank1);
    			AddToPendingList(node);
    		}
    		while(allChildren.moveToRow(1,0));

    		ics.RegisterList(allChildren.getName(), null);
    		// Clears whatever code is set, not only the one left by running past the last row.
    		ErrorCode.Clear(ics); // Not finding any more to unplace is no error (get it?)
    	}

    	return 0;
    }

    
     /**
     * Return "true" if this node has an unplaced node somewhere along
     * its parent chain, "false" otherwise
     */
    public String UnplacedAncestor(ICS ics)
    {
    	String sResult = null;
    	Long lObjectId = new Long( Get( m_sObjectId ) );
    	
    	// Check the publication
		if (!sPublicationAssetType.equals(Get(m_sObjectType)))
		{
			String sPlaced = Get( m_sNcode );
			if (sPlaced.equals(sPlacedCode))
			{
				// Check the parent
				String sParentNid = null;
				Long lParentNid = GetLong(SitePlanNode.m_sParentId);
				SitePlanNode oParent = (SitePlanNode)Load( ics, lParentNid );
				sResult = oParent.UnplacedAncestor(ics);
			}
			else
			{
				sResult = m_sTrue;
			}
		}
        else
        {
            sResult = m_sFalse;
        }
    	
    	return sResult;
    }

	/**
	 * @param newChild the node to be added to the
	 * 	sitplan children as pending
	 */

	public void AddToPendingList(AbstractNode newChild){
		// Null nodes are ignored.
		if (newChild != null) pendingSaveList.addElement(newChild);
	}

    /**
     * Location in the tree.
     * @return The list of nodes from the root to this node
     */
    public IList NodePath(ICS ics)
    {
    	return TreeCatalog.NodePath(ics, sSitePlanCatalog, GetNodeId());
    }
    
	@Override
	public void writeBinaryObject( ObjectOutputStream out ) throws IOException
	{
		super.writeBinaryObject(out);
        // The pending vector is written after the base class fields. readBinaryObject must read it
        // back in the same order.
        out.writeObject(pendingSaveList); // Add this vector to the object
	}

	/**
	 * De-serialize the object
	 */
	@Override
	public void readBinaryObject( ObjectInputStream in ) throws Exception
	{
		super.readBinaryObject(in);
		pendingSaveList = (Vector)in.readObject(); // Now read the vector
	}

	/**
	 * Collects the ancestors starting from the parent, so this node is not included. A publication
	 * ends the walk and is left out, while a node of type "SitePlan" ends it and is kept. The list
	 * is then reversed so that row 0 is the ancestor nearest the root.
	 */
	public IList GetPathToRoot(ICS ics_) {
		
		SitePlanNode oParent = null;
		SitePlanNode currentNode = this;
		List<SitePlanNode> tmpSitePlanPathNodes = new ArrayList<SitePlanNode>();
		do {
			oParent = (SitePlanNode) Load(ics_, currentNode.GetParentId());
			currentNode = oParent;
			if(sPublicationAssetType.equalsIgnoreCase(currentNode.GetObjectType())) break;
			tmpSitePlanPathNodes.add(currentNode);
		} while(null != currentNode && ! "SitePlan".equalsIgnoreCase(currentNode.GetObjectType()));

		TripleStringList sitePlanPathNodes = new TripleStringList(tmpSitePlanPathNodes.size(), "name", "type", "nodeid");
		// The middle row of an odd-sized path is not touched by the swapping loop below
		if(1 == tmpSitePlanPathNodes.size() % 2) {
			int middleIndex = tmpSitePlanPathNodes.size() / 2;
			_setListValToIListRow(ics_, tmpSitePlanPathNodes, middleIndex, sitePlanPathNodes, middleIndex);
		}
		int fromStartIndex = 0;
		int fromLastIndex = tmpSitePlanPathNodes.size() - 1;
		// Fills the rows from both ends toward the middle. Example with 4 nodes: i=0 sets rows 0
		// and 3, i=1 sets rows 1 and 2.
		for(int i=0; i < tmpSitePlanPathNodes.size()/2; i++, fromStartIndex++, fromLastIndex--) {
			_setListValToIListRow(ics_, tmpSitePlanPathNodes, fromLastIndex, sitePlanPathNodes, fromStartIndex);
			_setListValToIListRow(ics_, tmpSitePlanPathNodes, fromStartIndex, sitePlanPathNodes, fromLastIndex);
		}
		return sitePlanPathNodes;
	}
	private static final AssetDataManager _getAssetDataManager(final ICS ics) {
		return (AssetDataManager) SessionFactory.getSession(ics).getManager(AssetDataManager.class.getName());
	}
	
	private static final void _setListValToIListRow(ICS ics, List<SitePlanNode> nodesList, int nodesListIndex, TripleStringList iListOfNodes, int iListOfNodesIndex) {
		SitePlanNode currentNode = nodesList.get(nodesListIndex);
		AssetDataManager adm = _getAssetDataManager(ics);
		AssetData data = null;
		String assetName = "";
		try {
			// If the asset is missing or cannot be read, the name stays empty, but the row is
			// still written with type and node id.
			data = adm.readAttributes(new AssetIdImpl(currentNode.GetObjectType(), TextTo.aLong(currentNode.Get(m_sObjectId))), Collections.singletonList("name"));
			assetName = data.getAttributeData("name").getData().toString();
		} catch (AssetNotExistException e) {
		} catch (AssetAccessException e) {
		}
		iListOfNodes.setRow(iListOfNodesIndex, assetName, currentNode.GetObjectType(), String.valueOf(currentNode.GetNodeId()));
	}

}
