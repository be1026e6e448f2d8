// Stand-in for the maker's template data holder: one template's id, name, tname, description and category; sorted by name, then tname.
package com.zalralix.xcelerate.data;

/**
 * A null name or tname sorts before any non-null one, and two nulls count as equal, so tname
 * decides only when the names tie.
 */
public class TemplateData implements Comparable<TemplateData>
{
	private final String id;
	private final String name;
	private final String tname;
	private final String description;
	private final String category;

	public TemplateData(String id, String name, String tname, String description, String category)
	{
		this.id = id;
		this.name = name;
		this.tname = tname;
		this.description = description;
		this.category = category;
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public String getTname() { return tname; }
	public String getDescription() { return description; }
	public String getCategory() { return category; }

	public int compareTo(TemplateData o)
	{
		int c = compare(name, o.name);
		return c != 0 ? c : compare(tname, o.tname);
	}

	private static int compare(String a, String b)
	{
		if (a == null)
			return b == null ? 0 : -1;
		return b == null ? 1 : a.compareTo(b);
	}
}
