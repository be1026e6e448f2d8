/*
 * Installs, through runner calls, the asset publication table and an AssetType table whose Slots
 * row names a logic class. It then locates the Slots manager as session object sm and installs its
 * table with the vector v. The slot helper builds and saves one slot for the page asset. The tests
 * read slots back by owner and by name and site, save a second slot over the first, render a
 * SiteEntry through CallTemplate, and read a name never saved.
 */
package com.ralbevex.composition.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;

/**
 * Slots: through the runner's session, the Slots asset type's manager installs its table, a
 * slot of a page is saved and read back by its owner and by its name and site; the JSP slot renders
 * its SiteEntry (the type installed through its manager).
 */
public class SlotsJobTest extends RunnerSession {

	@Before
	public void given() {
		// The Slots row is added before locateAssetManager is called, and v stays in the session
		// for the SiteEntry install in the rendering test.
		run("com.zalralix.xcelerate.asset.AssetPublicationTable#install",
				CM + "ftcmd=createtable tablename=AssetType systable=obj colname0=assettype colvalue0=VARCHAR(64) colname1=logic colvalue1=VARCHAR(255)",
				CM + "ftcmd=addrow tablename=AssetType id=9 assettype=Slots logic=com.zalralix.assetframework.complexasset.ComplexAsset",
				"sm=com.zalralix.assetframework.assettypemanager.AssetTypeManager#locateAssetManager Slots",
				"v=java.util.Vector#new",
				"@sm#install @v upload Browser false",
				"page=com.zalralix.xcelerate.asset.AssetIdImpl#new Page 41",
				"a2=com.zalralix.xcelerate.asset.AssetIdImpl#new Article 42",
				"a3=com.zalralix.xcelerate.asset.AssetIdImpl#new Article 43");
	}

	/**
	 * Every slot saved here has name header, site SiteA and primary asset page, so two calls
	 * differ only in asset and template; the session object slot is overwritten on each call.
	 */
	private void slot(String asset, String template) {
		run("slot=@sm#create", "@slot#setName header", "@slot#setSite SiteA", "@slot#setPrimaryAsset @page",
				"@slot#setAsset @" + asset, "@slot#setTemplateName " + template, "@sm#save @slot false");
	}

	@Test
	public void aPagesSlotIsSavedAndReadBack() {
		slot("a2", "Article/Summary");
		run("list=@sm#read @page", "one=@sm#read header SiteA null");
		assertEquals(1, ((List<?>) ics.GetObj("list")).size());
		ISlot one = (ISlot) ics.GetObj("one");
		// The asset id prints as type and id joined by a colon, so AssetIdImpl Article 42 reads
		// Article:42.
		assertEquals("Article:42", String.valueOf(one.getAsset()));
		assertEquals("Article/Summary", one.getTemplateName());
	}

	@Test
	public void aNewSlotOfTheSameNameSiteAndContextReplacesTheStoredOne() {
		slot("a2", "Article/Summary");
		slot("a3", "Article/Full");
		run("list=@sm#read @page", "one=@sm#read header SiteA null");
		// Both saves share name, site and context, so the page's list still holds one slot, and
		// that slot now points at Article 43.
		assertEquals(1, ((List<?>) ics.GetObj("list")).size());
		assertEquals("Article:43", String.valueOf(((ISlot) ics.GetObj("one")).getAsset()));
	}

	@Test
	public void theJspSlotRendersItsSiteEntry() {
		slot("a2", "Article/Summary");
		run(CM + "ftcmd=addrow tablename=AssetType id=10 assettype=SiteEntry logic=com.zalralix.assetframework.complexasset.ComplexAsset",
				"se=com.zalralix.assetframework.assettypemanager.AssetTypeManager#locateAssetManager SiteEntry", "@se#install @v upload Browser false",
				CM + "ftcmd=addrow tablename=SiteEntry id=7 name=Echo pagename=com/zalralix/xcelerate/controlpanel/SlotEcho site=SiteA status=PL",
				"com.zalralix.xcelerate.jsp.insite.CallTemplate site=SiteA slotname=footer tid=5 c=SiteEntry cid=7 tname=Echo");
		assertEquals(0, ics.GetErrno());
		// The output must contain the context line for SiteEntry 7 named Echo, ended by a newline;
		// the whole output is the failure message.
		assertTrue(out.toString(), out.toString().contains("context=SiteEntry:7:Echo\n"));
	}

	@Test
	public void anUnknownSlotReadsAsNothing() {
		// Only tests that call slot save header; footer is never saved, so the read yields null.
		run("one=@sm#read footer SiteA null");
		assertNull(ics.GetObj("one"));
	}
}
