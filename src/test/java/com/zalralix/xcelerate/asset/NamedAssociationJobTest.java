/*
 * Tests named-association jobs through the runner's session. start registers Article and Image,
 * sets pubid 1, installs the named-association manager, and defines Teaser (Article to Image) and
 * Related (Article to Article) through define. The main test saves assets through save, adds a
 * child under Teaser, replaces it through ChildGather, and deletes the Teaser definition. The
 * other tests write an Association row directly and list it for each type, and check the errno
 * that Load sets without an id or a name.
 */
package com.zalralix.xcelerate.asset;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * Through the runner's session named associations are defined for an asset type, listed, found
 * and loaded; an asset takes a child under one of them, ChildGather puts another in its place, and
 * deleting the named association drops that child; an asset type's association definitions are
 * listed.
 */
public class NamedAssociationJobTest extends AssetSession {

	@Before
	public void start() throws Exception {
		type("Article");
		type("Image");
		run("COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1", "assocnamedmanager.Install ACLLIST=Browser");
		define("Teaser", "Article", "Image");
		define("Related", "Article", "Article");
	}

	/**
	 * Every call builds its definition in the variable a, with the dependency type exact, and
	 * saves it before the next call reuses a.
	 */
	private void define(String name, String type, String child) {
		run("assocnamedmanager.Create OBJVARNAME=a", "assocnamed.setName NAME=a VALUE=" + name, "assocnamed.setType NAME=a VALUE=" + type,
				"assocnamed.setChildType NAME=a VALUE=" + child, "assocnamed.setDepType NAME=a VALUE=exact", "assocnamedmanager.Save OBJECT=a");
	}

	/**
	 * The variable n is reused, so the object id is returned before the next call replaces it.
	 */
	private String save(String type, String name) {
		run("asset.Create NAME=n TYPE=" + type, "COM.FutureTense.Interfaces.ICS#SetVar n:name " + name, "asset.Gather NAME=n PREFIX=n",
				"asset.Save NAME=n");
		return ((IAsset) ics.GetObj("n")).GetObjectId().toString();
	}

	@Test
	public void namedAssociationsHoldChildren() throws Exception {
		// Article has two definitions, but only Teaser has Image as its child type, so Find gives
		// fTotal 1. The Teaser id goes to tid for the delete below.
		run("assocnamedmanager.List TYPE=Article LISTVARNAME=defs", "assocnamedmanager.Find TYPE=Article CHILDTYPE=Image PREFIX=f",
				"assocnamedmanager.Load NAME=Teaser OBJVARNAME=t", "assocnamed.GetChildType NAME=t VARNAME=ct", "assocnamed.GetID NAME=t VARNAME=tid");
		assertEquals(2, rows("defs"));
		assertEquals("1", ics.GetVar("fTotal"));
		assertEquals("Image", ics.GetVar("ct"));

		String logo = save("Image", "Logo");
		save("Article", "Story");
		String banner = save("Image", "Banner");
		// The parent is loaded again as editable after the save, so ChildGather can change it;
		// CODE=Teaser lists only the children under that name.
		run("asset.Load NAME=p TYPE=Article FIELD=name VALUE=Story OPTION=editable",
				"asset.AddChild NAME=p CHILDID=" + logo + " TYPE=Image CODE=Teaser", "asset.Save NAME=p",
				"asset.Load NAME=p TYPE=Article FIELD=name VALUE=Story OPTION=editable", "asset.Children NAME=p CODE=Teaser LIST=kids");
		assertEquals(1, rows("kids"));

		// ChildGather puts another child in its place
		run("COM.FutureTense.Interfaces.ICS#SetVar cg:Teaser:assettype Image",
				"COM.FutureTense.Interfaces.ICS#SetVar cg:Teaser:id " + banner, "asset.ChildGather NAME=p PREFIX=cg CODELIST=Teaser",
				"asset.Save NAME=p", "asset.Load NAME=p TYPE=Article FIELD=name VALUE=Story", "asset.Children NAME=p CODE=Teaser LIST=kids");
		// ChildGather reads cg:Teaser:assettype and cg:Teaser:id for each code in CODELIST, so
		// after the save Teaser holds one child, Banner's id and not Logo's.
		assertEquals(1, rows("kids"));
		assertEquals(banner, ics.GetList("kids").getValue("oid"));

		// Deleting Teaser by the id read earlier leaves one definition, and the story's Teaser
		// children go with it.
		run("assocnamedmanager.Delete ID=" + ics.GetVar("tid"), "assocnamedmanager.List TYPE=Article LISTVARNAME=defs",
				"asset.Load NAME=p TYPE=Article FIELD=name VALUE=Story", "asset.Children NAME=p CODE=Teaser LIST=kids");
		assertEquals(1, rows("defs"));
		assertEquals(0, rows("kids"));
	}

	@Test
	public void associationDefinitionsOfAType() {
		run("association.Install", "assettype.Load NAME=at TYPE=Article", "assettype.Load NAME=it TYPE=Image");
		String article = ((AssetType) ics.GetObj("at")).Get("id");
		String image = ((AssetType) ics.GetObj("it")).Get("id");
		// The row links the ids of the two AssetType rows, with Article as parent and Image as
		// child; a listing by Article finds it, and a listing by Image finds none.
		run("COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=Association name=Picture parentid=" + article
				+ " childid=" + image + " deptype=E", "association.List TYPE=Article LIST=defs", "association.List TYPE=Image LIST=none");
		assertEquals(0, ics.GetErrno());
		assertEquals(1, rows("defs"));
		assertEquals(0, rows("none"));
		// Video was never registered, so List sets -12006.
		run("association.List TYPE=Video LIST=defs");
		assertEquals(-12006, ics.GetErrno());
	}

	@Test
	public void loadNeedsAnIdOrName() {
		// Load with neither an ID nor a NAME sets -10004.
		run("assocnamedmanager.Load OBJVARNAME=d");
		assertEquals(-10004, ics.GetErrno());
	}
}
