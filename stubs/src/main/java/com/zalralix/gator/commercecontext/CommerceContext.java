// Stand-in for the engage engine's commerce context. The engage engine is not rebuilt: this context keeps
// the visitor and the segments set for it, in memory for each ICS; segment names are looked up in the
// Segments table. It evaluates no segment rules or recommendation rules: recommendations come out
// empty and an asset's rating is the default rating asked for.
package com.zalralix.gator.commercecontext;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.gator.interfaces.ICommerceContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class CommerceContext implements ICommerceContext
{
	private static final Map<ICS, CommerceContext> contexts = Collections.synchronizedMap(new WeakHashMap<ICS, CommerceContext>());

	private final ICS ics;
	private String visitorId;
	private final Set segmentIds = new LinkedHashSet();

	private CommerceContext(ICS ics)
	{
		this.ics = ics;
	}

	public static CommerceContext of(ICS ics)
	{
		return contexts.computeIfAbsent(ics, CommerceContext::new);
	}

	public void logIn(String visitorId) throws AssetException
	{
		if (this.visitorId != null && !this.visitorId.equals(visitorId))
		{
			segmentIds.clear();
		}
		this.visitorId = visitorId;
	}

	public IList getEffectiveSegments() throws AssetException
	{
		ListObject list = new ListObject();
		list.setColumns("assetid");
		for (Iterator i = segmentIds.iterator(); i.hasNext();)
		{
			list.startNewRow();
			list.setColumnValue("assetid", (String)i.next());
		}
		return list.getList();
	}

	public void setupEffectiveSegmentNames(String names) throws AssetException
	{
		List<String> list = new ArrayList<String>();
		if (names != null)
		{
			String[] parts = names.split(",");
			for (int i = 0; i < parts.length; i++)
			{
				if (parts[i].trim().length() > 0)
				{
					list.add(parts[i].trim());
				}
			}
		}
		setupEffectiveSegmentNames(list);
	}

	public void setupEffectiveSegmentNames(List<String> names) throws AssetException
	{
		segmentIds.clear();
		for (String name : names)
		{
			PreparedStmt stmt = new PreparedStmt("SELECT id FROM Segments WHERE name=?", Collections.singletonList("Segments"));
			stmt.setElement(0, "Segments", "name");
			StatementParam param = stmt.newParam();
			param.setString(0, name);
			IList found = ics.SQL(stmt, param, true);
			if (found == null || !found.hasData())
			{
				throw new AssetException("No segment named " + name);
			}
			try
			{
				found.moveTo(1);
				segmentIds.add(found.getValue("id"));
			}
			catch (NoSuchFieldException e)
			{
				throw new AssetException(e.getMessage());
			}
		}
	}

	public IList getRecommendations(String recommendationName, IList exclude, int defaultRating, int maxCount,
		String assetType, boolean includeSegments, int minRating, String listName, IList segments,
		Map<String, StringBuilder> rationale) throws AssetException
	{
		ListObject list = new ListObject();
		list.setColumns("assettype,assetid,confidence,rating");
		return list.getList();
	}

	public int calculateRating(RatingTree tree, String assetType, String assetId, int defaultRating,
		StringBuilder reason) throws AssetException
	{
		if (reason != null)
		{
			reason.append("default rating ").append(defaultRating).append(" for ").append(assetType).append(':').append(assetId);
		}
		return defaultRating;
	}
}
