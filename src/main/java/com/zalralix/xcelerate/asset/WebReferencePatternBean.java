package com.zalralix.xcelerate.asset;

import org.apache.commons.lang.StringUtils;

/**
 * One row of the WebReferencesPatterns table: a URL pattern for the assets of a type (optionally
 * of one subtype, one blob field or one device group) on one site and webroot. An id of 0 or less
 * marks a pattern not yet saved.
 * <p>
 * Two beans are equal when they would give the same URL for the same assets: same asset type,
 * subtype, field, device group, site, webroot and pattern. The id, name, template, wrapper and
 * params do not count, so WebReferencesPattern.save can refuse a second row of a pattern.
 */
public class WebReferencePatternBean
{
	private long id;
	private String webroot;
	private String pattern;
	private String assettype;
	private String subtype;
	private String field;
	private String template;
	private String wrapper;
	private String dgroup;
	private String name;
	private String publication;
	private String params;

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getWebroot()
	{
		return webroot;
	}

	public void setWebroot(String webroot)
	{
		this.webroot = webroot;
	}

	public String getPattern()
	{
		return pattern;
	}

	public void setPattern(String pattern)
	{
		this.pattern = pattern;
	}

	public String getAssettype()
	{
		return assettype;
	}

	public void setAssettype(String assettype)
	{
		this.assettype = assettype;
	}

	public String getSubtype()
	{
		return subtype;
	}

	public void setSubtype(String subtype)
	{
		this.subtype = subtype;
	}

	public String getField()
	{
		return field;
	}

	public void setField(String field)
	{
		this.field = field;
	}

	public String getTemplate()
	{
		return template;
	}

	public void setTemplate(String template)
	{
		this.template = template;
	}

	public String getWrapper()
	{
		return wrapper;
	}

	public void setWrapper(String wrapper)
	{
		this.wrapper = wrapper;
	}

	public String getDgroup()
	{
		return dgroup;
	}

	public void setDgroup(String dgroup)
	{
		this.dgroup = dgroup;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPublication()
	{
		return publication;
	}

	public void setPublication(String publication)
	{
		this.publication = publication;
	}

	public String getParams()
	{
		return params;
	}

	public void setParams(String params)
	{
		this.params = params;
	}

	/**
	 * A null value and an empty one are the same here: the table gives back "" where a bean had
	 * null.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof WebReferencePatternBean))
			return false;
		WebReferencePatternBean b = (WebReferencePatternBean) o;
		return same(assettype, b.assettype) && same(subtype, b.subtype) && same(field, b.field)
			&& same(dgroup, b.dgroup) && same(publication, b.publication) && same(webroot, b.webroot)
			&& same(pattern, b.pattern);
	}

	@Override
	public int hashCode()
	{
		return (StringUtils.defaultString(assettype) + "|" + StringUtils.defaultString(webroot) + "|"
			+ StringUtils.defaultString(pattern)).hashCode();
	}

	private static boolean same(String a, String b)
	{
		return StringUtils.defaultString(a).equals(StringUtils.defaultString(b));
	}
}
