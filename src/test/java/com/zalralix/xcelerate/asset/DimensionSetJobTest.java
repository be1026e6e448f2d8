package com.zalralix.xcelerate.asset;

import static org.junit.Assert.assertEquals;

import javax.servlet.jsp.tagext.Tag;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import COM.FutureTense.CS.RunnerPageContext;

import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.jsp.dimensionset.RemoveEnabledDimensions;
import com.zalralix.xcelerate.jsp.dimensionset.SetEnabledDimensions;

/**
 * J5: through the runner's session a dimension set is made with two locale dimensions; its enabled
 * dimensions are set by the dimensionset tags with nested dimensionset:asset tags (run as a JSP
 * container nests them), saved, read back, and one is removed.
 */
public class DimensionSetJobTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private AssetSession s;
	private String en, fr;

	@Before
	public void start() throws Exception {
		s = new AssetSession(home.getRoot());
		s.run("COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1",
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

	@After
	public void stop() {
		s.close();
	}

	private String save(String type, String name) {
		s.run("asset.Create NAME=n TYPE=" + type, "COM.FutureTense.Interfaces.ICS#SetVar n:name " + name, "asset.Gather NAME=n PREFIX=n",
				"asset.Save NAME=n");
		return ((IAsset) s.ics.GetObj("n")).GetObjectId().toString();
	}

	/** The dimension set tag with one nested dimensionset:asset tag a dimension, as a JSP container runs them. */
	private void nested(Tag parent, String... ids) throws Exception {
		RunnerPageContext page = new RunnerPageContext(s.ics);
		parent.setPageContext(page);
		parent.doStartTag();
		for (String id : ids) {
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
		s.run("asset.Load NAME=set TYPE=DimensionSet FIELD=name VALUE=Locales OPTION=editable");
		SetEnabledDimensions set = new SetEnabledDimensions();
		set.setName("set");
		nested(set, en, fr);
		s.run("asset.Save NAME=set", "asset.Load NAME=set TYPE=DimensionSet FIELD=name VALUE=Locales OPTION=editable",
				"com.zalralix.xcelerate.jsp.dimensionset.GetEnabledDimensions name=set list=dims");
		assertEquals(2, s.rows("dims"));

		RemoveEnabledDimensions remove = new RemoveEnabledDimensions();
		remove.setName("set");
		nested(remove, fr);
		s.run("com.zalralix.xcelerate.jsp.dimensionset.GetEnabledDimensions name=set list=dims");
		assertEquals(1, s.rows("dims"));
		assertEquals("en_US", s.ics.GetList("dims").getValue("assetname"));
	}
}
