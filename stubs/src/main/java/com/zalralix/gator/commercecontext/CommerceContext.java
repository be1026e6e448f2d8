// Stand-in for the engage engine's commerce context. The engage engine is not rebuilt: this context keeps
// the visitor and the segments set for it, in memory for each ICS; segment names are looked up in the
// Segments table. The visitor engine's segment-rule evaluation is not rebuilt either: the visitor is in the
// segments set for it and no others. Recommendations come from the program's saved recommendation (read
// through its manager): the rules of the visitor's segments, else its default list (segment 0). A list's
// assets are its rating overrides and, for a static list, its list asset's children under its association
// (rated with the recommendation's default rating); a dynamic list's query is not run. The assets are
// sorted by the recommendation's sort attributes (read through the asset API), then by rating, highest
// first; confidence is 1, as a listed asset is certain. The defaultRating, assetType, includeSegments,
// listName and segments arguments are not applied (the one caller passes the defaults). An asset's rating
// for the visitor (calculateRating) is the highest that the saved recommendations' rules of its segments
// give it (else their default lists; else, in turn, its parents' in the tree), else the default rating.
package com.zalralix.gator.commercecontext;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.engage.EngageEngineFactory;
import com.ralbevex.engage.EngageException;
import com.ralbevex.engage.impl.EngageEngine;
import com.ralbevex.engage.recommendation.AssetSort;
import com.ralbevex.engage.recommendation.IRecommendation;
import com.ralbevex.engage.recommendation.RecommendationList;
import com.ralbevex.engage.recommendation.RecommendationRule;
import com.ralbevex.engage.recommendation.SortDirection;
import com.ralbevex.engage.recommendation.StaticList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.gator.interfaces.ICommerceContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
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
		IRecommendation rec;
		try
		{
			rec = new EngageEngineFactory().getEngine(ics).getRecommendationManager().readByName(recommendationName);
		}
		catch (EngageException e)
		{
			throw new AssetException("No recommendation " + recommendationName, e);
		}
		List<RecommendationRule> rules = new ArrayList<RecommendationRule>();
		for (RecommendationRule rule : rec.getRules())
		{
			if (segmentIds.contains(String.valueOf(rule.getSegmentId())))
			{
				rules.add(rule);
			}
		}
		if (rules.isEmpty() && rec.getDefaultList() != null)
		{
			rules.add(new RecommendationRule(Long.valueOf(0), rec.getDefaultList()));
		}
		Set<String> excluded = new HashSet<String>();
		for (int i = 1; exclude != null && i <= exclude.numRows(); i++)
		{
			exclude.moveTo(i);
			excluded.add(value(exclude, "assettype") + ":" + value(exclude, "assetid"));
		}
		final Map<String, Found> found = new LinkedHashMap<String, Found>();
		for (RecommendationRule rule : rules)
		{
			RecommendationList list = rule.getRecommendationList();
			Map<AssetId, Integer> listed = new LinkedHashMap<AssetId, Integer>();
			if (list instanceof StaticList)
			{
				for (AssetId id : children((StaticList)list))
				{
					listed.put(id, rec.getDefaultRating());
				}
			}
			listed.putAll(list.getRatingOverrides());
			for (Map.Entry<AssetId, Integer> e : listed.entrySet())
			{
				String key = e.getKey().getType() + ":" + e.getKey().getId();
				int rating = e.getValue();
				if (!excluded.contains(key) && rating >= minRating && (!found.containsKey(key) || found.get(key).rating < rating))
				{
					found.put(key, new Found(e.getKey(), rating, "rating " + rating + " of " + recommendationName
						+ (rule.getSegmentId() == 0 ? " (default list)" : " for segment " + rule.getSegmentId())));
				}
			}
		}
		final List<AssetSort> sort = rec.getSortSpecification();
		for (Found f : found.values())
		{
			for (AssetSort s : sort)
			{
				f.sortValues.add(attribute(f.id, s.getAttributeName()));
			}
		}
		List<Found> sorted = new ArrayList<Found>(found.values());
		sorted.sort((a, b) -> {
			for (int i = 0; i < sort.size(); i++)
			{
				Object x = a.sortValues.get(i);
				Object y = b.sortValues.get(i);
				if (x == null || y == null)
				{
					if (x != y)
					{
						return x == null ? 1 : -1;
					}
					continue;
				}
				int c = x instanceof Comparable && x.getClass() == y.getClass() ? ((Comparable)x).compareTo(y) : x.toString().compareTo(y.toString());
				if (c != 0)
				{
					return sort.get(i).getDir() == SortDirection.DESC ? -c : c;
				}
			}
			return b.rating - a.rating;
		});
		ListObject list = new ListObject();
		list.setColumns("assettype,assetid,confidence,rating");
		for (int i = 0; i < sorted.size() && (maxCount < 0 || i < maxCount); i++)
		{
			Found f = sorted.get(i);
			list.startNewRow();
			list.setColumnValue("assettype", f.id.getType());
			list.setColumnValue("assetid", String.valueOf(f.id.getId()));
			list.setColumnValue("confidence", "1");
			list.setColumnValue("rating", String.valueOf(f.rating));
			if (rationale != null)
			{
				rationale.put(f.id.getType() + ":" + f.id.getId(), new StringBuilder(f.reason));
			}
		}
		return list.getList();
	}

	public int calculateRating(RatingTree tree, String assetType, String assetId, int defaultRating,
		StringBuilder reason) throws AssetException
	{
		Integer rating = savedRating(assetType, assetId);
		String rated = assetType + ":" + assetId;
		for (Iterator p = tree.getParents().entrySet().iterator(); rating == null && p.hasNext();)
		{
			Map.Entry e = (Map.Entry)p.next();
			IList parents = (IList)e.getValue();
			for (int i = 1; rating == null && parents != null && i <= parents.numRows(); i++)
			{
				parents.moveTo(i);
				String parentId = value(parents, "parentid");
				if (parentId != null && assetId.equals(value(parents, "assetid")))
				{
					rating = savedRating((String)e.getKey(), parentId);
					rated = e.getKey() + ":" + parentId;
				}
			}
		}
		if (reason != null)
		{
			reason.append(rating == null ? "default rating " + defaultRating : "rating " + rating + " of " + rated);
		}
		return rating == null ? defaultRating : rating;
	}

	/**
	 * The highest rating the saved recommendations' rules of the visitor's segments give the asset, else the
	 * highest their default lists give it, else null.
	 */
	private Integer savedRating(String assetType, String assetId) throws AssetException
	{
		String recs = EngageEngine.RECOMMENDATIONTYPE;
		String ratings = recs + "_Rtgs";
		PreparedStmt stmt = new PreparedStmt("SELECT r.segmentid AS segmentid, r.rating AS rating FROM " + ratings + " r, " + recs
			+ " c WHERE r.ownerid=c.id AND c.status<>'VO' AND r.assettype=? AND r.assetid=?", Arrays.asList(ratings, recs));
		stmt.setElement(0, ratings, "assettype");
		stmt.setElement(1, ratings, "assetid");
		StatementParam param = stmt.newParam();
		param.setString(0, assetType);
		param.setLong(1, Long.parseLong(assetId));
		IList rows = ics.SQL(stmt, param, true);
		Integer forSegment = null;
		Integer forDefault = null;
		for (int i = 1; rows != null && i <= rows.numRows(); i++)
		{
			rows.moveTo(i);
			String segment = value(rows, "segmentid");
			int rating = Integer.parseInt(value(rows, "rating"));
			if (segmentIds.contains(segment) && (forSegment == null || forSegment < rating))
			{
				forSegment = rating;
			}
			else if ("0".equals(segment) && (forDefault == null || forDefault < rating))
			{
				forDefault = rating;
			}
		}
		return forSegment != null ? forSegment : forDefault;
	}

	/** The children of the list asset under the list's association; none when the list asset can't be read. */
	private List<AssetId> children(StaticList list)
	{
		try
		{
			return new AssetDataManagerImpl(ics).read(Collections.singletonList(list.getListId())).iterator().next()
				.getAssociatedAssets(list.getAssociationName());
		}
		catch (AssetAccessException e)
		{
			return Collections.emptyList();
		}
	}

	/** The asset's attribute of that name, read through the asset API; null when it has none. */
	private Object attribute(AssetId id, String name)
	{
		try
		{
			AttributeData data = new AssetDataManagerImpl(ics).readAttributes(id, Collections.singletonList(name)).getAttributeData(name);
			return data == null ? null : data.getData();
		}
		catch (AssetAccessException e)
		{
			return null;
		}
	}

	private static String value(IList list, String column) throws AssetException
	{
		try
		{
			return list.getValue(column);
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException(e.getMessage());
		}
	}

	/** A recommended asset, its rating, why, and its values of the sort attributes. */
	private static class Found
	{
		final AssetId id;
		final int rating;
		final String reason;
		final List<Object> sortValues = new ArrayList<Object>();

		Found(AssetId id, int rating, String reason)
		{
			this.id = id;
			this.rating = rating;
			this.reason = reason;
		}
	}
}
