// Stand-in for the maker's framework TreeCatalog: queries over a stored tree's table (children of a node, path from the root).
package com.zalralix.framework.objects;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.StringColumnList;

public class TreeCatalog
{
	/**
	 * The children of the node, each filter applied when not null, plus the column values of criteria; null when none.
	 * @param bTypeGiven whether sObjectType filters (a null type then matches nothing)
	 */
	public static IList GetChildren(ICS ics, String sTreeName, Long lNodeId, String sObjectType, Long lObjectId,
			Integer iObjectVersion, FTValList criteria, boolean bTypeGiven, String sOrder)
	{
		FTValList where = new FTValList();
		if (criteria != null)
		{
			for (Enumeration e = criteria.keys(); e.hasMoreElements();)
			{
				String k = (String) e.nextElement();
				where.setValString(k, criteria.getValString(k));
			}
		}
		where.setValString("nparentid", lNodeId == null ? "0" : lNodeId.toString());
		if (bTypeGiven || sObjectType != null)
			where.setValString("otype", sObjectType);
		if (lObjectId != null)
			where.setValString("oid", lObjectId.toString());
		if (iObjectVersion != null)
			where.setValString("oversion", iObjectVersion.toString());
		return AbstractObject.List(ics, where, sOrder, sTreeName);
	}

	/** The nodes from the root down to the node, one row each, with the tree's columns. */
	public static IList NodePath(ICS ics, String sTreeName, Long lNodeId)
	{
		List<AbstractNode> path = new ArrayList<AbstractNode>();
		Long id = lNodeId;
		while (id != null && id.longValue() != 0)
		{
			AbstractNode node = new AbstractNode(sTreeName);
			if (node.Read(ics, id) != 0)
				return null;
			path.add(0, node);
			id = node.GetLong("nparentid");
		}
		final String[] cols = { "nid", "nparentid", "nrank", "ncode", "otype", "oid", "oversion" };
		PathList list = new PathList("NodePath" + lNodeId, cols);
		for (AbstractNode n : path)
		{
			String[] row = new String[cols.length];
			for (int c = 0; c < cols.length; c++)
				row[c] = n.Get(cols[c]);
			list.add(row);
		}
		// The path is a list of the session, which the caller renames.
		ics.RegisterList(list.getName(), list);
		return list;
	}

	private static class PathList extends StringColumnList
	{
		PathList(String name, String[] cols)
		{
			super(0, cols);
			this.name = name;
		}

		void add(String[] row)
		{
			addRowValues(row);
		}

		protected StringColumnList copyShape()
		{
			return new PathList(name, columnNames);
		}
	}
}
