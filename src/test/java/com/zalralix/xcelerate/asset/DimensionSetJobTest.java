/*
 * Tests the dimensionset tags by calling them by hand against a RunnerPageContext built on the
 * session. start registers the Dimension and DimensionSet types, each with its own logic class,
 * sets pubid 1, and saves two dimensions and one set, keeping the dimensions' ids in en and fr.
 * The test loads the set as editable, drives SetEnabledDimensions with nested child tags for both
 * ids, saves and reloads the set, then drives RemoveEnabledDimensions for fr and lists what is
 * left.
 */
package com.zalralix.xcelerate.asset;

import static org.junit.Assert.assertEquals;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Before;
import org.junit.Test;

import COM.FutureTense.CS.RunnerPageContext;

import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.jsp.dimensionset.RemoveEnabledDimensions;
import com.zalralix.xcelerate.jsp.dimensionset.SetEnabledDimensions;

/**
 * Through the runner's session a dimension set is made with two locale dimensions; its enabled
 * dimensions are set by the dimensionset tags with nested dimensionset:asset tags (run as a JSP
 * container nests them), saved, read back, and one is removed.
 */
public class DimensionSetJobTest extends AssetSession {

	/**
	 * Object ids of the en_US and fr_FR dimensions, set in start and passed to the nested tags as
	 * asset ids.
	 */
	private String en, fr;

	@Before
	public void start() throws Exception {
		run("COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=AssetType assettype=Dimension plural=Dimensions"
						+ " logic=com.zalralix.xcelerate.asset.DimensionAssetInstance description=Locale usesearchindex=0",
				"com.zalralix.xcelerate.asset.Asset#callInstall Dimension null Browser",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=AssetType assettype=DimensionSet plural=DimensionSets"
						+ " logic=com.zalralix.xcelerate.asset.DimensionSetInstanceImpl description=Sets usesearchindex=0",
				"com.zalralix.xcelerate.asset.Asset#callInstall DimensionSet null Browser");
		en = save("Dimension", "en_US");
		fr = save("Dimension", "fr_FR");
		save("DimensionSet", "Locales");
	}

	/**
	 * Every call reuses the variable n, so the object id is read before the next call replaces it.
	 */
	private String save(String type, String name) {
		run("asset.Create NAME=n TYPE=" + type, "COM.FutureTense.Interfaces.ICS#SetVar n:name " + name, "asset.Gather NAME=n PREFIX=n",
				"asset.Save NAME=n");
		return ((IAsset) ics.GetObj("n")).GetObjectId().toString();
	}

	/** The dimension set tag with one nested dimensionset:asset tag a dimension, as a JSP container runs them. */
	private void nested(Tag parent, String... ids) throws Exception {
		RunnerPageContext page = new RunnerPageContext(ics);
		// Both the parent and each child share one page context, and each child gets setParent
		// before its start tag, which links it to the enclosing tag.
		parent.setPageContext(page);
		parent.doStartTag();
		for (String id : ids) {
			// The tag class is written by its full name, so that it is not confused with the Asset
			// class of this package that the logic rows name.
			com.zalralix.xcelerate.jsp.dimensionset.Asset child = new com.zalralix.xcelerate.jsp.dimensionset.Asset();
			child.setPageContext(page);
			child.setParent(parent);
			child.setAssettype("Dimension");
			child.setAssetid(id);
			child.doStartTag();
			child.doEndTag();
		}
		parent.doEndTag();
	}

	@Test
	public void enabledDimensionsAreSetSavedAndRemoved() throws Exception {
		run("asset.Load NAME=set TYPE=DimensionSet FIELD=name VALUE=Locales OPTION=editable");
		SetEnabledDimensions set = new SetEnabledDimensions();
		set.setName("set");
		nested(set, en, fr);
		// The set is loaded again as editable after the save, so the remove tag later works on an
		// object it can change; two rows show that both enabled dimensions were stored.
		run("asset.Save NAME=set", "asset.Load NAME=set TYPE=DimensionSet FIELD=name VALUE=Locales OPTION=editable",
				"com.zalralix.xcelerate.jsp.dimensionset.GetEnabledDimensions name=set list=dims");
		assertEquals(2, rows("dims"));

		RemoveEnabledDimensions remove = new RemoveEnabledDimensions();
		remove.setName("set");
		nested(remove, fr);
		// The removal is listed without a save, so the count of 1 reflects the loaded object, with
		// en_US left.
		run("com.zalralix.xcelerate.jsp.dimensionset.GetEnabledDimensions name=set list=dims");
		assertEquals(1, rows("dims"));
		assertEquals("en_US", ics.GetList("dims").getValue("assetname"));
	}
}
