package com.zalralix.xcelerate.asset;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionManager;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionValues;
import com.zalralix.xcelerate.common.DimGroupValues;
import com.zalralix.xcelerate.common.DimParentRelationshipImpl;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.AssocNamedManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IAssocNamedManager;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.IReplicatedAsset;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.TextTo;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import org.apache.commons.logging.Log;

public class Asset
    extends AbstractObject
    implements IAsset, IAbstractNode, DimensionableAssetInstance,
    DimensionableAssetParentInstance
{
	/**
	 * References can be changed only while this is true. Reorder, RemoveMembers, AddMembers and
	 * ChangeRef set error -12070 and return when it is false.
	 */
	private boolean m_bChildrenLoaded = true;
	protected AssetAssociations m_AssetAssociations = new AssetAssociations();
	protected Hashtable pendingPubList = new Hashtable<>();

	protected AssetDimensionValues m_DimensionValues = null;
	protected DimGroupValues     m_DimParentValues = null;


	@Override
	public void Reorder(ICS ics, String attributename, IList list)
	{
		if (!m_bChildrenLoaded)
		{
			String msg = "Asset:Reorder asset is not fully loaded, so asset references cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, -12070, msg);
			return;
		}

		try
		{
			String fieldname = null;
			if (list != null && list.hasData())
			{
				if (attributename.startsWith("Association-named"))
				{
					// "Association-named" is 17 characters, so substring(18) turns
					// "Association-named-Foo" into "Foo".
					fieldname = attributename.substring("Association-named".length()+1); //also has - sign
				}
				else //assume normal field of the asset by default
					fieldname = attributename;
				// The list is positioned at its first row before reorderItems reads it.
				list.moveToRow(0,0);
				m_AssetAssociations.reorderItems(fieldname, list);
			}
		} catch (AssetException ex)
		{
			String msg = "Asset:Reorder cannot find specified asset id."+ex;
			getLog().error(msg, ex);
			ErrorCode.Set(ics, -12004, msg);
		} catch (NoSuchFieldException ex)
		{
			String msg = "Asset:Reorder cannot find required column in list";
			getLog().error(msg, ex);
			ErrorCode.Set(ics, -12007, msg);
		}

    }

    @Override
    public void RemoveMembers(ICS ics, String attributename, IList list)
    {
		if (!m_bChildrenLoaded)
		{
			String msg = "Asset:RemoveMembers asset is not fully loaded, so asset references cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, -12070, msg);
			return;
		}

		try
		{
			if (list != null && list.hasData())
			{
				String fieldname = null;

				if (attributename.startsWith("Association-named"))
				{
					fieldname = attributename.substring("Association-named".length()+1); //also has - sign
				}
				else //assume normal field of the asset by default
					fieldname = attributename;

				//remove the association of each member in the list
				list.moveToRow(0,0);
				// The first row is handled before any move, and the loop ends when moveToRow(1, 0)
				// returns false.
				do
				{
					m_AssetAssociations.deleteAssociation(fieldname, list.getValue("memberid"));
				} while (list.moveToRow(1, 0));
			}
		} catch (NoSuchFieldException ex)
		{
			String msg = "Asset:RemoveMembers cannot find column memberid in list";
			getLog().error(msg, ex);
			ErrorCode.Set(ics, -12007, msg);
		}
    }

    @Override
    public void AddMembers(ICS ics, String attributename, IList list)
    {
		if (!m_bChildrenLoaded)
		{
			String msg = "Asset:AddMembers asset is not fully loaded, so asset references cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, -12070, msg);
			return;
		}

		try
		{
			if (list != null && list.hasData())
			{
				if (attributename.startsWith("Association-unnamed"))
				{
					// The array holds one node per row. The index check keeps the loop from
					// writing past it.
					IAbstractNode[] nodes = new IAbstractNode[list.numRows()];
					list.moveToRow(0, 0);
					int index = 0;
					do
					{
						Integer ordinal = new Integer(list.getValue("ordinal"));
						// Unnamed associations use "-" as their code.
						IAbstractNode node = new AbstractNode(getRelationStorage(ics), null, list.getValue("membertype"), TextTo.aLong(list.getValue("memberid")), null, ordinal, "-");
						if (index >= 0 && index < list.numRows()) //sanity check
							nodes[index++] = node;
					} while (list.moveToRow(1, 0));
					m_AssetAssociations.prependAssets(nodes);
				}
				else if (attributename.startsWith("Association-named"))
				{
					String assocName = attributename.substring("Association-named".length()+1); //also has - sign
					IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
					IAssocNamed assocNamed[] = we.getItems(GetObjectType(), null, getSubtype(ics), assocName, null, null);
					// Only the first returned definition decides between multivalued and single
					// handling.
					if (assocNamed[0].isMultivalued()) //multivalued
					{
						IAbstractNode[] nodes = new IAbstractNode[list.numRows()];
						list.moveToRow(0, 0);
						int index = 0;
						do
						{
							Integer ordinal = new Integer(list.getValue("ordinal"));
							IAbstractNode node = new AbstractNode(getRelationStorage(ics), null, list.getValue("membertype"), TextTo.aLong(list.getValue("memberid")), null, ordinal, assocName);
							if (index >= 0 && index < list.numRows()) //sanity check
								nodes[index++] = node;
						} while (list.moveToRow(1, 0));
						m_AssetAssociations.prependAssets(nodes);
					}
					else //not multivalued: add the single association
					{
						String ncode = attributename.substring("Association-named".length()+1);
						// A single-valued association takes only the list's first row, always with
						// rank 1.
						IAbstractNode node = new AbstractNode(getRelationStorage(ics), null, list.getValue("membertype"), TextTo.aLong(list.getValue("memberid")), null, Integer.valueOf(1), ncode);
						m_AssetAssociations.addAsset(node);
					}
				}
			}
		} catch (NoSuchFieldException ex)
		{
			String msg = "Asset:AddMembers cannot find required column in list";
			getLog().error(msg, ex);
			ErrorCode.Set(ics, -12007, msg);
		} catch(AssetException e)
		{
			getLog().error("Asset:AddMembers failed for attribute " + attributename, e);
		}
    }

    @Override
    public void ChangeRef(ICS ics, String attributename, IList list)
    {
		if (!m_bChildrenLoaded)
		{
			String msg = "Asset:ChangeRef asset is not fully loaded, so asset references cannot be changed. Use Asset.Load with editable flag to fully load asset.";
			getLog().error(msg);
			ErrorCode.Set(ics, -12070, msg);
			return;
		}

		try
		{
			if (list != null && list.hasData())
			{
				//load the new member asset
				list.moveToRow(0, 0);
				// Only the first row is used. If the new member cannot be loaded, nothing is
				// replaced and no error code is set.
				IAsset asset = callLoad(ics, TextTo.aLong(list.getValue("newmemberid")), null, list.getValue("newmembertype"), false);
				if (asset != null)
				{
					String fieldname = null;
					if (attributename.startsWith("Association-named"))
					{
						fieldname = attributename.substring("Association-named".length()+1); //also has - sign
					}
					else
						fieldname = attributename; //assume normal field of the asset by default

					// The reference with the old memberid is replaced by the loaded asset.
					m_AssetAssociations.replace(fieldname, list.getValue("memberid"), asset);
				}
			}
		} catch (NoSuchFieldException ex)
		{
			String msg = "Asset:ChangeRef cannot find required column in list";
			getLog().error(msg, ex);
			ErrorCode.Set(ics, -12007, msg);
		}
    }

	@Override
	public IList LegalChildTypes(ICS ics, String attributename, String pubid) throws AssetException
	{
		if (attributename.startsWith("Association-named"))
		{
			String ncode = attributename.substring("Association-named".length()+1); //also has - sign
			IAssocNamedManager anm = AssocNamedManagerFactory.make(ics);
			String assocName = attributename.substring("Association-named".length()+1); //also has - sign
			IAssocNamed assoc = anm.loadName(assocName);
			String childType = assoc.getChildType();
			// * allows every enabled asset type that can be a child
			if ("*".equals(childType))
			{
				SingleStringList list = null;
				Publication aPub = Publication.Load(ics, TextTo.aLong(pubid), null, false);
				if (aPub != null)
				{
					try
					{
						IList assettypes = aPub.GetEnabledAssetTypes(ics);
						if (assettypes != null && assettypes.hasData())
						{
							int numLegalAssetTypes = 0;
							do
							{
								if (assettypes.getValue(AssetType.CANBECHILD).equals(AssetType.CANBECHILDTRUE))
									numLegalAssetTypes++;
							}while (assettypes.moveToRow(1, 0));

							// Two passes: the first counts child-capable types because
							// SingleStringList is sized up front, and the second fills it.
							list = new SingleStringList(numLegalAssetTypes, "assettype");
							assettypes.moveToRow(0, 0);
							int rownum = 0;
							do
							{
								if (assettypes.getValue(AssetType.CANBECHILD).equals(AssetType.CANBECHILDTRUE))
									list.setRow(rownum++, assettypes.getValue("assettype"));
							}while (assettypes.moveToRow(1, 0));
						}
						if (assettypes != null)
							ics.RegisterList(assettypes.getName(),null);
					}catch(NoSuchFieldException e)
					{
						ics.LogMsg("Page.LegalChildTypes no such field exception" + e);
					}
				}
				// Null when the publication cannot be loaded or has no enabled asset types.
				return list;
			}
			else
				return anm.getLegalChildTypes(getAssetType(ics).getStorageName(), ncode);
		}
		// Only named associations have legal child types; any other attribute yields null.
		return null;
	}

	@Override
	public void CopyFrom(ICS ics, String assettype, String newname, String newpubid, IAsset src, IReplicate rep) throws AssetException
	{
		Log log = getLog();
		IList cataloglist = ContentCatalog.CatalogDef(ics, assettype);
		// Without the column definitions nothing can be copied, so this fails at once.
		if (cataloglist == null) throw new AssetException("Asset.CopyFrom error " + ics.GetErrno() + " getting table definition for " + assettype);
		cataloglist.moveToRow(0, 0);
		try
		{
			do
			{
				String columnname = cataloglist.getValue("COLNAME");
				if (columnname.startsWith("url"))
				{
					String extension = null;
					String newfilename = newname;
					String filename = src.Get(columnname + "_file");
					// Binary url columns are copied only when the source file name has a dot. With
					// no file name the column is copied as a plain value, and with an empty or
					// dotless file name nothing is set for this column.
					if (filename != null)
					{
						if (filename.length() > 0 && filename.indexOf(".") != -1)
						{
							// The extension runs from the first dot, so a source file "a.b.txt"
							// with newname "copy" gives "copy.b.txt".
							extension = filename.substring(filename.indexOf("."));
							newfilename = newfilename + extension;
							Set(columnname + "_file", newfilename);
							Set(columnname + "_folder", src.Get(columnname + "_folder"));
							Set(columnname, src.GetBinary(columnname));
						}
					}
					else
						Set(columnname, src.Get(columnname));
				}
				else if (columnname.equalsIgnoreCase("fw_uid"))
				{
					// The copy gets a fresh UUID instead of sharing the source's fw_uid.
					Set("fw_uid", Utilities.generateUUID());
				}
				else if (!columnname.equalsIgnoreCase("id")) //don't copy id
				{
					Set(columnname, src.Get(columnname));
				}
			} while (cataloglist.moveToRow(1, 0));
		} catch (NoSuchFieldException ex)
		{
			log.error("Asset.CopyFrom error: " + ex.getMessage(), ex);
		}
	    // Set after the column loop so the new name overrides the name copied from the source.
	    Set("name", newname);

		// The target publication is kept keyed by its own id.
		pendingPubList.put(newpubid, newpubid);

		//copy all asset associations
		IAssetAssociation[] associatedassets = src.GetAssetAssociations();
		for (IAssetAssociation assocn : associatedassets)
		{
			// Each source association is copied with its child, rank and code unchanged.
			// CopyFixAssetData later points them at copied assets.
			IAbstractNode newnode = new AbstractNode(getRelationStorage(ics), null, assocn.getChildType(), assocn.getChildId(), null, Integer.valueOf(assocn.getRank()), assocn.getCode());
			m_AssetAssociations.addAsset(newnode);
		}

		// Copy dimension information.
		if ( src instanceof DimensionableAssetInstance )
		{
			DimensionableAssetInstance da = (DimensionableAssetInstance) src;
			if ( log.isTraceEnabled() )
				log.trace("Copying dimensionable asset.  srcid:"+da.getId());

			java.util.Collection<Dimension> dimensions = da.getDimensions();
			setDimensions( dimensions );
			// Dimensions and parents are copied first, then the ones that were replicated are
			// mapped through rep.
			_copyFixDimensionData( ics, rep );

			java.util.Collection<DimensionableAssetInstance.DimensionParentRelationship> parents =
			    da.getDimensionableAssetParents();
			setDimensionableAssetParents( parents );
			_copyFixDimParentData( ics, rep );
			log.trace("Finished copying dimensionable asset");
		}
	}

	@Override
	public void CopyFixAssetData(ICS ics, IAsset srcAsset, IReplicate replicate) throws AssetException
	{
		/*
		 * Replace the asset's template with its equivalent copied template.
		 * The srcAsset template may also be this asset's template
		 */
		String srcassettype = srcAsset.GetObjectType();
		// The template is replaced only when it is set and a non-empty copied name exists for it.
		String oldtemplate = Get("template");
		if (oldtemplate != null && oldtemplate.length() > 0)
		{
			String newtname = replicate.getNewTName(oldtemplate, srcassettype);
			if (newtname != null && newtname.length() > 0)
				Set("template",newtname);
		}

		/*
		 * Replace all asset associations with references to newly copied assets.
		 * If the source asset is referenced and not overwritten, then keep the reference
		 */
		IAssetAssociation[] associatedassets = srcAsset.GetAssetAssociations();
		if (associatedassets != null)
		{
			// Associations are rebuilt from the source's list, not this asset's. Rank and code are
			// always taken from the source association.
			m_AssetAssociations.clear();
			for (IAssetAssociation assocn : associatedassets)
			{
				String oldid = assocn.getChildId().toString();
				String oldassettype = assocn.getChildType();
				Long newid = TextTo.aLong(replicate.getNewAssetId(oldid, oldassettype));
				String newtype = replicate.getNewAssetType(assocn.getChildType());
				// An association is pointed at the new asset only when both a nonzero new id and a
				// non-empty new type exist. Otherwise the original reference is kept.
				if (newid == null || newid.longValue() == 0 || newtype == null || newtype.length() == 0) //not overwritten by copy
				{
					IAbstractNode newnode = new AbstractNode(getRelationStorage(ics), null, oldassettype, TextTo.aLong(oldid), null, Integer.valueOf(assocn.getRank()), assocn.getCode());
					m_AssetAssociations.addAsset(newnode);
				}
				else //newid is an existing asset or a copied asset and should be added as a child
				{
					IAbstractNode newnode = new AbstractNode(getRelationStorage(ics), null, newtype, newid, null, Integer.valueOf(assocn.getRank()), assocn.getCode());
					m_AssetAssociations.addAsset(newnode);
				}
			}
		}

		// Replace dimension and dimension parent references with references
		// to newly copied ones; references that were not replicated are kept.
		_copyFixDimensionData( ics, replicate );
		_copyFixDimParentData( ics, replicate );
	}

	private void _copyFixDimParentData( ICS ics, IReplicate replicate )
	{
		// Iterate over a snapshot, because parents are deleted from and added to m_DimParentValues
		// inside the loop. A parent that was not copied keeps its original relationship.
		java.util.Collection<DimensionableAssetInstance.DimensionParentRelationship> dimParentsCopy =
		    new HashSet<>( m_DimParentValues.getDimParents());
		for ( DimensionableAssetInstance.DimensionParentRelationship oldParent : dimParentsCopy )
		{
			String newDimParentType = replicate.getNewAssetType(
		        oldParent.getParent().getType() );
			String newDimParentId = replicate.getNewAssetId(
		        Long.toString(oldParent.getParent().getId()) );

			// If this parent is a copied dimension, then fix it up, otherwise
			// it is ok to skip this parent
			if ( newDimParentType != null && newDimParentId != null &&
			     newDimParentId.length() > 0 )
			{
				// The parent was copied: replace the old relationship with one
				// to the copied parent in the same group
				m_DimParentValues.deleteDimParent( oldParent );
				AssetId newParent = new AssetIdImpl( newDimParentType,
				    Long.valueOf(newDimParentId) );
				String newParentGroup = oldParent.getGroup();
				// The relationship keeps its group and only its parent id and type change.
				m_DimParentValues.addDimParent( new DimParentRelationshipImpl(newParentGroup, newParent) );
			}
		}
	}

	private void _copyFixDimensionData( ICS ics, IReplicate replicate )
	{
		DimensionSupportManagerFactory dsmf =
		    DimensionSupportManagerFactory.getInstance(ics);
		DimensionManager dm = dsmf.getDimensionManager();
		for ( AssetId oldDim : m_DimensionValues.getDimensionsAsIDs() )
		{
			// Only the id is mapped; the replacement dimension is loaded by the new id.
			String newDimId = replicate.getNewAssetId( Long.toString(oldDim.getId()) );

			// Only dimensions that were replicated are replaced
			if ( newDimId != null && newDimId.length() > 0 )
			{
				m_DimensionValues.deleteDimension(oldDim);
				Dimension newDim = dm.loadDimension(
				    Long.valueOf(newDimId).longValue() );
				m_DimensionValues.addDimension(newDim);
			}
		}
	}

	@Override
	public boolean ShareFixAssetData(ICS ics, IReplicate replicate) throws AssetException
	{
		// Shared assets keep their references. Each one is only checked for legality.
		IAssetAssociation[] associatedassets = GetAssetAssociations();
		if (associatedassets != null)
		{
			for (IAssetAssociation assocn : associatedassets)
			{
				String refid = assocn.getChildId().toString();
				String refassettype = assocn.getChildType();
				replicate.checkLegalReferenceInSharedAsset(ics, refid, refassettype);
			}
		}

		// Check that all dimension references are legal in a shared asset.
		for ( AssetId dim : m_DimensionValues.getDimensionsAsIDs() )
		{
			replicate.checkLegalReferenceInSharedAsset(ics, Long.toString(dim.getId()),
			    dim.getType() );
		}

		for ( DimensionParentRelationship parent : m_DimParentValues.getDimParents() )
		{
			replicate.checkLegalReferenceInSharedAsset(ics, Long.toString(
			    parent.getParent().getId()), parent.getParent().getType() );
		}
		// Always returns false.
		return false;
	}

	/**
	 * For each replicated asset of the given assettype, points the references of
	 * copied assets to the newly copied assets and checks the references of shared
	 * assets. Failures are appended to errors.
	 */
	public static void CopyFixDataForAssettype(ICS ics, String assettype, IReplicate rep, Hashtable fixedassettypes, StringBuffer errors)
	{
		Log log = getLog();
		int fixreferrorcount = 0;
		Vector fixreferrorlist = new Vector<>();
		IReplicatedAsset[] assetarray = rep.getAssets(assettype);
		if (assetarray != null)
		{
			for (int i = 0; i < assetarray.length; i++)
			{
				IReplicatedAsset ra = assetarray[i];
				String srcassettype = ra.getSrcAssetType();
				Long newid = TextTo.aLong(ra.getNewId());
				String newassettype = rep.getNewAssetType(srcassettype);
				// Mode "C" means copied. Any other mode is handled as shared.
				boolean assetCopied = ra.getMode().equals("C"); //otherwise shared
				try
				{
					// Cleared for each asset so a save failure reports only this asset's detail.
					ics.SetVar("errdetail1", "");
					boolean isTracked = ics.IsTracked(newassettype);
					if (newid != null)
					{
						// Failing to load the new asset is raised as an exception so the per-asset
						// handler records it.
						IAsset newasset = callLoad(ics, newid, null, newassettype, isTracked, 1);
						if (newasset == null)
							throw new AssetException("Asset.CopyFixDataForAssettype error " + ics.GetErrno() + " loading copied asset:" + newassettype + "," + newid);
						if (assetCopied)
						{
							IAsset src = callLoad(ics, TextTo.aLong(ra.getSrcId()), null, srcassettype, false, 3);
							log.debug("CopyFixAssetData for " + newassettype + "," + newid.toString() + " from " + srcassettype + "," + ra.getSrcId());
							newasset.CopyFixAssetData(ics, src, rep);
							// Copied assets are saved with true and shared assets with false. A
							// tracked asset is checked in only after a successful save.
							if (newasset.Save(ics, true) != 0)
								throw new AssetException("Asset.CopyFixDataForAssettype error " + ics.GetErrno() + " saving copied asset:" + newassettype + "," + newid + ". Source asset: " + ra.getSrcAssetType() + "," + ra.getSrcId() + "(" + ics.GetVar("errdetail1") + ")");
							//check this asset in if it is version tracked
							if (isTracked)
								newasset.CheckIn(ics, "", false);
						}
						else //must be shared
						{
							log.debug("ShareFixAssetData for " + newassettype + "," + newid.toString());
							newasset.ShareFixAssetData(ics, rep);
							if (newasset.Save(ics, false) != 0)
								throw new AssetException("Asset.CopyFixDataForAssettype error " + ics.GetErrno() + " saving shared asset:" + newassettype + "," + newid + ". Source asset: " + ra.getSrcAssetType() + "," + ra.getSrcId() + "(" + ics.GetVar("errdetail1") + ")");
							//check this asset in if it is version tracked
							if (isTracked)
								newasset.CheckIn(ics, "", false);
						}
					}
				} catch (Exception ex)
				{
					// Each failure is caught so the remaining assets of this type are still fixed.
					// Failures are collected as "<br/>"-prefixed entries.
					fixreferrorcount++;
					fixreferrorlist.add("<br/>" + newassettype + ":" + newid + " (" + ErrorCode.Get(ics) + ") " + ex);
					log.error("Asset.FixDataForAssettype exception fixing asset references " + newassettype + " with id " + newid + " copied from " + srcassettype + " with id " + ra.getSrcId() + ": " + ex, ex);
				}
			}
		}

		if (fixreferrorcount > 0)
		{
			errors.append(fixreferrorlist.toString());
		}
		// The type is marked as fixed even when some of its assets failed.
		fixedassettypes.put(assettype, assettype);
	}

	/**
	 * Static methods cannot be overridden, so the asset type's "logic" class is resolved by name
	 * and its own static CopyFixDataForAssettype is invoked by reflection with a null target. If
	 * the type is not found, nothing is done and no error code is set.
	 */
	public static void callCopyFixDataForAssettype(ICS ics, String sAssetType, IReplicate rep, Hashtable fixedassettypes, StringBuffer errors)
	{
		String classname = null;
		// Look up the logic class of the asset type and call its static CopyFixDataForAssettype
		try
		{
			AssetType type = LookupAssetType(ics, sAssetType);
			if (type!=null)
			{
				classname = type.Get("logic");
				// Throws ClassNotFoundException when "logic" is null or names no class. That case
				// is reported as -10001, a missing method as -10002 and any other failure as
				// -10003.
				Class c = Class.forName(classname);
				Class[] api = { COM.FutureTense.Interfaces.ICS.class, String.class, com.zalralix.xcelerate.interfaces.IReplicate.class,
						Hashtable.class, StringBuffer.class };

				Method m = c.getMethod("CopyFixDataForAssettype",api);
				m.invoke(null,new Object[] { ics, sAssetType, rep, fixedassettypes, errors});
			}
		} catch (ClassNotFoundException ex)
		{
			ErrorCode.Set(ics, -10001, ex.getMessage());
			String sMessage = "Error: could not find class " + classname + " in Asset.callCopyFixDataForAssettype()" + ex.getMessage();
			getLog().error(sMessage, ex);
		} catch (NoSuchMethodException ex)
		{
			ErrorCode.Set(ics, -10002, ex.getMessage());
			String sMessage = "Error: could not find method CopyFixDataForAssettype in Asset.callCopyFixDataForAssettype())" + ex.getMessage();
			getLog().error(sMessage, ex);
		} catch (InvocationTargetException ex)
		{
			// Logged with the exception thrown by the invoked method rather than the reflection
			// wrapper.
			Throwable x = ex.getTargetException();
			ErrorCode.Set(ics, -10003, ex.getMessage());
			String sMessage = "Error: error invoking method callCopyFixDataForAssettype in Asset.callCopyFixDataForAssettype()" + ex.getMessage();
			getLog().error(sMessage, x);
		} catch (Exception ex)
		{
			ErrorCode.Set(ics, -10003, ex.getMessage());
			String sMessage = "Error: error invoking method callCopyFixDataForAssettype in Asset.callCopyFixDataForAssettype()" + ex.getMessage();
			getLog().error(sMessage, ex);
		}
	}

	/**
	 * Always returns an empty array.
	 */
	public static Long[] ReadCheckoutStatus(ICS ics, String assetType, Long[] assetids, int count) throws AssetException
	{
		return new Long[0];
	}


}
