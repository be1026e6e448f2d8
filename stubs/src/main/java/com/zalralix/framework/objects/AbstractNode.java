// Stand-in for the maker's framework AbstractNode: one node of a stored tree, kept as a row of the tree's table
// (nid, nparentid, nrank, ncode, otype, oid, oversion; nparentid 0 at the roots), read and written through the ICS.
package com.zalralix.framework.objects;

import java.util.Vector;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.interfaces.IAbstractObject;

public class AbstractNode extends AbstractObject implements IAbstractNode
{
	private static final long serialVersionUID = 1L;

	public AbstractNode(String sTreeName)
	{
		super(sTreeName);
	}

	/** A new node (not yet saved) for the object, under the parent node (null: a root). */
	public AbstractNode(String sTreeName, Long lParentId, String sObjectType, Long lObjectId, Integer iObjectVersion,
			Integer iNodeRank, String sNodeCode)
	{
		super(sTreeName);
		Set("nparentid", lParentId == null ? "0" : lParentId.toString());
		Set("otype", sObjectType);
		Set("oid", lObjectId == null ? null : lObjectId.toString());
		Set("oversion", iObjectVersion == null ? null : iObjectVersion.toString());
		SetNodeRank(iNodeRank);
		SetNodeCode(sNodeCode);
	}

	protected String idField()
	{
		return "nid";
	}

	public Long GetNodeId()
	{
		return GetLong("nid");
	}

	/** the node id of the parent (0 at a root) */
	public Long GetParentId()
	{
		return GetLong("nparentid");
	}

	public String GetNodeCode()
	{
		return Get("ncode");
	}

	public Integer GetNodeRank()
	{
		Long rank = GetLong("nrank");
		return rank == null ? null : Integer.valueOf(rank.intValue());
	}

	/** the id of the object the node points at */
	public Long GetObjectId()
	{
		return GetLong("oid");
	}

	/** the type of the object the node points at */
	public String GetObjectType()
	{
		return Get("otype");
	}

	public void SetNodeCode(String sNodeCode)
	{
		Set("ncode", sNodeCode);
	}

	public void SetNodeRank(Integer iNodeRank)
	{
		Set("nrank", iNodeRank == null ? null : iNodeRank.toString());
	}

	public void SetParent(IAbstractNode oParent)
	{
		Long id = oParent == null ? null : oParent.GetNodeId();
		Set("nparentid", id == null ? "0" : id.toString());
	}

	/** Points the node at the object. */
	public void SetObject(IAbstractObject oObject)
	{
		Set("otype", oObject.GetObjectType());
		Set("oid", oObject.GetObjectId() == null ? null : oObject.GetObjectId().toString());
		Set("oversion", oObject.GetObjectVersion() == null ? null : oObject.GetObjectVersion().toString());
	}

	/** Reads the node with the given node id. */
	public int Read(ICS ics, Long lNodeId)
	{
		return Read(ics, lNodeId, null, false);
	}

	public int Save(ICS ics)
	{
		if (Get("nparentid") == null)
			Set("nparentid", "0");
		if (GetNodeId() == null && Allocate(ics) != 0)
			return ics.GetErrno() < 0 ? ics.GetErrno() : -1;
		return super.Save(ics);
	}

	public IList Children(ICS ics, String sObjectType, Long lObjectId, Integer iObjectVersion, String sNodeCode, String sOrder)
	{
		FTValList criteria = new FTValList();
		if (sNodeCode != null)
			criteria.setValString("ncode", sNodeCode);
		return TreeCatalog.GetChildren(ics, m_sStorageName, GetNodeId(), sObjectType, lObjectId, iObjectVersion, criteria,
				sObjectType != null, sOrder);
	}

	// ------------------------------------------------------------------ trees

	public static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack, String sTreeName)
	{
		Vector columns = new Vector();
		Vector nullable = new Vector();
		nullable.add(new ColumnConstraint(ics, 1));
		Vector notNull = new Vector();
		notNull.add(new ColumnConstraint(ics, 2));
		columns.add(new ColumnDefinition(ics, "nparentid", java.sql.Types.BIGINT, null, null, notNull));
		columns.add(new ColumnDefinition(ics, "nrank", java.sql.Types.INTEGER, null, null, nullable));
		columns.add(new ColumnDefinition(ics, "ncode", java.sql.Types.VARCHAR, Integer.valueOf(64), null, nullable));
		columns.add(new ColumnDefinition(ics, "otype", java.sql.Types.VARCHAR, Integer.valueOf(64), null, nullable));
		columns.add(new ColumnDefinition(ics, "oid", java.sql.Types.BIGINT, null, null, nullable));
		columns.add(new ColumnDefinition(ics, "oversion", java.sql.Types.INTEGER, null, null, nullable));
		if (schema != null)
			columns.addAll(schema);
		return createTable(ics, sTreeName, "nid", columns, uploadDir, aclList);
	}

	public static int Deinstall(ICS ics, String sTreeName)
	{
		return AbstractObject.Deinstall(ics, sTreeName);
	}

	/** The nodes that point at the object (version when not null); null when none. */
	public static IList Lookup(ICS ics, String sTreeName, String sObjectType, Long lObjectId, Integer iObjectVersion)
	{
		return List(ics, objectCriteria(sObjectType, lObjectId, iObjectVersion), null, sTreeName);
	}

	/** The root nodes that point at the object; null when none. */
	public static IList lookupRootNode(ICS ics, String sTreeName, String sObjectType, Long lObjectId, Integer iObjectVersion)
	{
		FTValList criteria = objectCriteria(sObjectType, lObjectId, iObjectVersion);
		criteria.setValString("nparentid", "0");
		return List(ics, criteria, null, sTreeName);
	}

	/** The root nodes of the object, with the code when not null, in sOrder; null when none. */
	public static IList Root(ICS ics, String sObjectType, Long lObjectId, Integer iObjectVersion, String sNodeCode,
			String sOrder, String sTreeName)
	{
		FTValList criteria = objectCriteria(sObjectType, lObjectId, iObjectVersion);
		criteria.setValString("nparentid", "0");
		if (sNodeCode != null)
			criteria.setValString("ncode", sNodeCode);
		return List(ics, criteria, sOrder, sTreeName);
	}

	/** The node of the list's current row. */
	public static IAbstractBase Load(ICS ics, IList list, String sTreeName)
	{
		AbstractNode node = new AbstractNode(sTreeName);
		node.Gather(ics, list, true);
		return node;
	}

	private static FTValList objectCriteria(String sObjectType, Long lObjectId, Integer iObjectVersion)
	{
		FTValList criteria = new FTValList();
		if (sObjectType != null)
			criteria.setValString("otype", sObjectType);
		if (lObjectId != null)
			criteria.setValString("oid", lObjectId.toString());
		if (iObjectVersion != null)
			criteria.setValString("oversion", iObjectVersion.toString());
		return criteria;
	}
}
