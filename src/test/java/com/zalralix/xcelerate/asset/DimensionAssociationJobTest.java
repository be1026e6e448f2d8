/*
 * Tests dimension, association and translation jobs through the runner's session. prepareHome
 * places two locale text files in the home folder, and start registers Article and a Dimension
 * type, installs associations, sets pubid 1, and saves two dimensions and two articles through
 * save. The tests load these assets by name, change and save them, and then read back their
 * dimensions, children and translated text. The last test writes a dimension-parent row straight
 * into the table and asks the dimension group manager for its members.
 */
package com.zalralix.xcelerate.asset;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * Through the runner's session two locale dimensions are made, one is given to an asset and
 * read back after the save, an asset is associated with another and listed as its child, and a
 * text is translated into two locales, falling back on the default language's.
 */
public class DimensionAssociationJobTest extends AssetSession {

	@Override
	protected void prepareHome(File dir) throws Exception {
		// en_US.ini holds both keys and fr_FR.ini holds only Hello, so a French lookup of Bye has
		// to fall back to the English text. Variables.who in a value is filled from the session
		// variable who.
		Files.write(new File(dir, "en_US.ini").toPath(), "dvin/Common/Hello=Hello Variables.who\ndvin/Common/Bye=Bye Variables.who\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "fr_FR.ini").toPath(), "dvin/Common/Hello=Bonjour Variables.who\n".getBytes(StandardCharsets.UTF_8));
	}

	@Before
	public void start() throws Exception {
		type("Article");
		// Dimension is registered by its own row instead of type(), because type() always sets
		// plain Asset logic and this type needs DimensionAssetInstance.
		run("COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=AssetType assettype=Dimension plural=Dimensions"
				+ " logic=com.zalralix.xcelerate.asset.DimensionAssetInstance description=Locale usesearchindex=0",
				"com.zalralix.xcelerate.asset.Asset#callInstall Dimension null Browser", "association.Install",
				"COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1");
		// The dimensions are saved before the articles, so fr_FR already exists when a test gives
		// it to an article.
		save("Dimension", "en_US", "fr_FR");
		save("Article", "First", "Second");
	}

	/**
	 * Each name gets its own prefix, n0, n1 and so on: the asset is created, its name variable is
	 * set, and Gather reads the prefixed variables into it. nTotal is then set to the count before
	 * SaveAll runs with prefix n; for two names, nTotal is 2, covering n0 and n1.
	 */
	private void save(String type, String... names) {
		for (int i = 0; i < names.length; i++) {
			run("asset.Create NAME=n" + i + " TYPE=" + type, "COM.FutureTense.Interfaces.ICS#SetVar n" + i + ":name " + names[i],
					"asset.Gather NAME=n" + i + " PREFIX=n" + i);
		}
		run("COM.FutureTense.Interfaces.ICS#SetVar nTotal " + names.length, "com.zalralix.xcelerate.jsp.asset.SaveAll type=" + type + " prefix=n");
	}

	@Test
	public void dimensionsAssociationsAndTranslations() {
		// The article is saved and then loaded again without OPTION=editable, so GetDimensions and
		// GetLocale read the stored asset; GetLocale writes NAME and TYPE under the prefix loc.
		run("asset.Load NAME=p TYPE=Article FIELD=name VALUE=First OPTION=editable",
				"com.zalralix.xcelerate.jsp.asset.AddDimension name=p dimensionname=fr_FR", "asset.Save NAME=p",
				"asset.Load NAME=p TYPE=Article FIELD=name VALUE=First", "com.zalralix.xcelerate.jsp.asset.GetDimensions name=p list=dims",
				"com.zalralix.xcelerate.jsp.asset.GetLocale name=p prefix=loc");
		assertEquals(1, rows("dims"));
		assertEquals("fr_FR", ics.GetVar("loc:NAME"));
		assertEquals("Dimension", ics.GetVar("loc:TYPE"));

		run("asset.Load NAME=q TYPE=Article FIELD=name VALUE=Second");
		// AddChild takes an object id, not a name, so the id of Second is read from the loaded
		// asset.
		String second = ((IAsset) ics.GetObj("q")).GetObjectId().toString();
		run("asset.Load NAME=p TYPE=Article FIELD=name VALUE=First OPTION=editable",
				"asset.AddChild NAME=p CHILDID=" + second + " TYPE=Article CODE=-", "asset.Save NAME=p",
				"asset.Load NAME=p TYPE=Article FIELD=name VALUE=First", "asset.Children NAME=p LIST=kids");
		assertEquals(0, ics.GetErrno());
		// Errno 0 and one row in kids show that the child was stored by the parent's save.
		assertEquals(1, rows("kids"));

		// who is set before the lookups so that Variables.who is replaced; the lookup without
		// LOCALE uses the default language.
		run("COM.FutureTense.Interfaces.ICS#SetVar who world", "xlat.Lookup KEY=dvin/Common/Hello VARNAME=en",
				"xlat.Lookup KEY=dvin/Common/Hello LOCALE=fr_FR VARNAME=fr", "xlat.Lookup KEY=dvin/Common/Bye LOCALE=fr_FR VARNAME=bye");
		assertEquals("Hello world", ics.GetVar("en"));
		assertEquals("Bonjour world", ics.GetVar("fr"));
		// a text only the default language has
		assertEquals("Bye world", ics.GetVar("bye"));
	}

	@Test
	public void unknownDimensionAndMissingChildType() {
		run("asset.Load NAME=p TYPE=Article FIELD=name VALUE=First OPTION=editable",
				"com.zalralix.xcelerate.jsp.asset.AddDimension name=p dimensionname=de_DE");
		// de_DE was never saved as a dimension, so AddDimension sets -10005 and the article gets
		// no dimension.
		assertEquals(-10005, ics.GetErrno());
		run("com.zalralix.xcelerate.jsp.asset.GetDimensions name=p list=dims");
		assertEquals(0, rows("dims"));
		// AddChild without TYPE sets -10004.
		run("asset.AddChild NAME=p CHILDID=42");
		assertEquals(-10004, ics.GetErrno());
	}

	@Test
	public void membersOfADimensionParentKeepTheirOwnType() throws Exception {
		// The row records owner 7 under parent Dimension 3 in the group Locale. findMembers for
		// that parent returns the owner with the table's type, Article, not with the parent's
		// type, Dimension, and so prints [Article:7].
		run(CM + "ftcmd=addrow tablename=Article_DimP id=1 cs_ownerid=7 cs_dimensionparenttype=Dimension cs_dimensionparentid=3 cs_dimensiongroup=Locale");
		assertEquals("[Article:7]", DimensionSupportManagerFactory.getInstance(ics).getDimGroupManager("Article")
				.findMembers("Locale", new AssetIdImpl("Dimension", 3)).toString());
	}
}
