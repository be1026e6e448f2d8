package com.zalralix.xcelerate.asset;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * J5: through the runner's session named associations are defined for an asset type, listed, found
 * and loaded; an asset takes a child under one of them, and deleting the named association drops
 * that child; an asset type's association definitions are listed.
 */
public class NamedAssociationJobTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private AssetSession s;

	@Before
	public void start() throws Exception {
		s = new AssetSession(home.getRoot());
		s.type("Article");
		s.type("Image");
		s.run("COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1", "assocnamedmanager.Install ACLLIST=Browser");
		define("Teaser", "Article", "Image");
		define("Related", "Article", "Article");
	}

	@After
	public void stop() {
		s.close();
	}

	private void define(String name, String type, String child) {
		s.run("assocnamedmanager.Create OBJVARNAME=a", "assocnamed.setName NAME=a VALUE=" + name, "assocnamed.setType NAME=a VALUE=" + type,
				"assocnamed.setChildType NAME=a VALUE=" + child, "assocnamed.setDepType NAME=a VALUE=exact", "assocnamedmanager.Save OBJECT=a");
	}

	private String save(String type, String name) {
		s.run("asset.Create NAME=n TYPE=" + type, "COM.FutureTense.Interfaces.ICS#SetVar n:name " + name, "asset.Gather NAME=n PREFIX=n",
				"asset.Save NAME=n");
		return ((IAsset) s.ics.GetObj("n")).GetObjectId().toString();
	}

	@Test
	public void namedAssociationsHoldChildren() {
		s.run("assocnamedmanager.List TYPE=Article LISTVARNAME=defs", "assocnamedmanager.Find TYPE=Article CHILDTYPE=Image PREFIX=f",
				"assocnamedmanager.Load NAME=Teaser OBJVARNAME=t", "assocnamed.GetChildType NAME=t VARNAME=ct", "assocnamed.GetID NAME=t VARNAME=tid");
		assertEquals(2, s.rows("defs"));
		assertEquals("1", s.ics.GetVar("fTotal"));
		assertEquals("Image", s.ics.GetVar("ct"));

		String logo = save("Image", "Logo");
		save("Article", "Story");
		s.run("asset.Load NAME=p TYPE=Article FIELD=name VALUE=Story OPTION=editable",
				"asset.AddChild NAME=p CHILDID=" + logo + " TYPE=Image CODE=Teaser", "asset.Save NAME=p",
				"asset.Load NAME=p TYPE=Article FIELD=name VALUE=Story", "asset.Children NAME=p CODE=Teaser LIST=kids");
		assertEquals(1, s.rows("kids"));

		s.run("assocnamedmanager.Delete ID=" + s.ics.GetVar("tid"), "assocnamedmanager.List TYPE=Article LISTVARNAME=defs",
				"asset.Load NAME=p TYPE=Article FIELD=name VALUE=Story", "asset.Children NAME=p CODE=Teaser LIST=kids");
		assertEquals(1, s.rows("defs"));
		assertEquals(0, s.rows("kids"));
	}

	@Test
	public void associationDefinitionsOfAType() {
		s.run("association.Install", "assettype.Load NAME=at TYPE=Article", "assettype.Load NAME=it TYPE=Image");
		String article = ((AssetType) s.ics.GetObj("at")).Get("id");
		String image = ((AssetType) s.ics.GetObj("it")).Get("id");
		s.run("COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=Association name=Picture parentid=" + article
				+ " childid=" + image + " deptype=E", "association.List TYPE=Article LIST=defs", "association.List TYPE=Image LIST=none");
		assertEquals(0, s.ics.GetErrno());
		assertEquals(1, s.rows("defs"));
		assertEquals(0, s.rows("none"));
		s.run("association.List TYPE=Video LIST=defs");
		assertEquals(-12006, s.ics.GetErrno());
	}

	@Test
	public void loadNeedsAnIdOrName() {
		s.run("assocnamedmanager.Load OBJVARNAME=d");
		assertEquals(-10004, s.ics.GetErrno());
	}
}
