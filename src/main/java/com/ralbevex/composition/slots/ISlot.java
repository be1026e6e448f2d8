/*
 * Describes a slot asset: its id, name, template name, site, asset, primary asset, allowed asset
 * types, context and page URL, plus argument and permission maps from a name to a list of string
 * values. getPermissions(String) returns the list for one function name.
 */
package com.ralbevex.composition.slots;

import com.ralbevex.assetapi.data.AssetId;

import java.util.List;
import java.util.Map;

public interface ISlot {
	AssetId getId();

	public String getName();

	public void setName(String name);

	public String getTemplateName();

	public void setTemplateName(String templateName);

	public Map<String, List<String>> getArguments();

	public void setArguments(Map<String, List<String>> arguments);

	public Map<String, List<String>> getPermissions();

	public void setPermissions(Map<String, List<String>> permissions);

	public List<String> getPermissions(String functionname);

	public String getSite();

	public void setSite(String site);

	public AssetId getAsset();

	public void setAsset(AssetId asset);

	public List<String> getAssetTypes();

	public void setAssetTypes(List<String> assettypes);

	public AssetId getPrimaryAsset();

	public void setPrimaryAsset(AssetId primaryAsset);

	public String getContext();

	public void setContext(String context);

	public String getPageUrl();

	public void setPageUrl(String pageUrl);

}
