/*
 * Tests tagging through TagManagerImpl calls made by the runner. prepareHome names the batch user
 * in the settings, and given() installs the tag, publish target and approved-asset tables, creates
 * an Article table with rows 41 and 42, and stores the ids @a1 and @a2. found runs getAssets for
 * one tag and returns the printed list, which the tests compare as text. Because found stores its
 * result as the runner variable found, later calls that read @found see the most recent search.
 */
package com.ralbevex.phoenix.tagging;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.RunnerSession;

/**
 * Through the runner's session, the tag table and the approval tables are installed, two
 * assets of a type are tagged and found again by tag.
 */
public class TaggingJobTest extends RunnerSession {

	// The tag flush logs in as the batch user the settings name.
	@Override
	protected void prepareHome(File dir) throws Exception {
		// The password is left empty; the failing-flush test adds a SystemUsers row for batch with
		// an empty password to match.
		settings(dir, "xcelerate.batchuser=batch\nxcelerate.batchpass=\n");
	}

	@Before
	public void given() {
		// Rows 41 and 42 added here are the assets that @a1 and @a2 name.
		run("com.ralbevex.phoenix.tagging.TagTable#install Browser",
				"com.zalralix.xcelerate.publish.PubTargetManager#install Browser",
				"com.zalralix.xcelerate.publish.ApprovedAssets#install Browser",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=createtable tablename=Article systable=obj colname0=name"
						+ " colvalue0=VARCHAR(64) colname1=status colvalue1=VARCHAR(2) colname2=updateddate colvalue2=TIMESTAMP",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=Article id=41 name=First status=PL",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=Article id=42 name=Second status=PL",
				"a1=com.zalralix.xcelerate.asset.AssetIdImpl#new Article 41",
				"a2=com.zalralix.xcelerate.asset.AssetIdImpl#new Article 42");
	}

	private String found(String tag) {
		// The result is kept as the variable found, so a later @found reads whichever tag was
		// searched last.
		run("found=com.ralbevex.phoenix.tagging.TagManagerImpl#getAssets null " + tag);
		return String.valueOf(ics.GetObj("found"));
	}

	@Test
	public void twoAssetsAreTaggedAndFoundByTag() {
		run("com.ralbevex.phoenix.tagging.TagManagerImpl#addTag sports @a1",
				"com.ralbevex.phoenix.tagging.TagManagerImpl#addTag sports @a2",
				"com.ralbevex.phoenix.tagging.TagManagerImpl#addTag news @a2");
		// news is only on 42, while sports is on both and is listed 41 then 42.
		assertEquals("[Article:42]", found("news"));
		assertEquals("[Article:41, Article:42]", found("sports"));
		// @found holds the sports result with both articles, and sports is the only tag the two
		// share, since news is on 42 alone.
		run("common=com.ralbevex.phoenix.tagging.TagManagerImpl#getCommonTags @found");
		assertEquals(Arrays.asList("sports"), ics.GetObj("common"));
	}

	@Test
	public void aRemovedTagIsVoidedAndNoLongerFinds() {
		run("com.ralbevex.phoenix.tagging.TagManagerImpl#addTag sports @a1",
				"com.ralbevex.phoenix.tagging.TagManagerImpl#removeTag null sports @a1");
		assertEquals("[]", found("sports"));
		run("all=com.ralbevex.phoenix.tagging.TagManagerImpl#getAllTags null false");
		// getAllTags with false still returns the removed tag, first in its list, with status VO.
		assertEquals("VO", ((com.ralbevex.assetapi.data.Tag) ((java.util.List<?>) ics.GetObj("all")).get(0)).getStatus());
	}

	@Test
	public void aTagNameOverThirtyTwoCharactersIsRefused() {
		// The name has 33 characters; finding nothing for it shows it was not stored.
		run("com.ralbevex.phoenix.tagging.TagManagerImpl#addTag abcdefghijklmnopqrstuvwxyz0123456 @a1");
		assertEquals("[]", found("abcdefghijklmnopqrstuvwxyz0123456"));
	}

	@Test
	public void twoValuesOfOneTagNameSavedTogetherAreBothKept() {
		// t1 and t2 share the leading arguments color shade and differ in their last value. Both
		// are saved in one saveTags call with the flags true false, and each value must still find
		// Article 41.
		run("com.ralbevex.phoenix.tagging.TagManagerImpl#addTag color shade red @a1",
				"t1=com.ralbevex.phoenix.tagging.TagImpl#new color shade green @a1 null", "@t1#setStatus PL",
				"@t1#setUpddateddate \"2030-01-01 00:00:00.000\"",
				"t2=com.ralbevex.phoenix.tagging.TagImpl#new color shade blue @a1 null", "@t2#setStatus PL",
				"@t2#setUpddateddate \"2030-01-01 00:00:00.000\"",
				"com.ralbevex.phoenix.tagging.TagManagerImpl#saveTags @t1,@t2 true false",
				"g=com.ralbevex.phoenix.tagging.TagManagerImpl#getAssets color shade green null",
				"b=com.ralbevex.phoenix.tagging.TagManagerImpl#getAssets color shade blue null");
		assertEquals("[Article:41]", String.valueOf(ics.GetObj("g")));
		assertEquals("[Article:41]", String.valueOf(ics.GetObj("b")));
	}

	@Test
	public void theBatchUserIsLoggedOutWhenTheFlushFails() {
		// the asset's type has no table, so the flush fails after the batch user's login
		run(CM + "ftcmd=addrow tablename=SystemUsers id=9 username=batch password=",
				"a3=com.zalralix.xcelerate.asset.AssetIdImpl#new Gone 43",
				"com.ralbevex.phoenix.tagging.TagManagerImpl#addTag sports @a3");
		// The session variable username is expected to be null after the failed flush.
		assertEquals(null, ics.GetSSVar("username"));
	}
}
