/*
 * Runs utility seeds and elements through the inherited runner session and checks the variables
 * they set, the text streamed to out, and the rows they rewrite. Commands in one run share the ics
 * context, so values set with SetVar are visible to the seeds that follow.
 */
package com.zalralix.xcelerate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.ralbevex.RunnerSession;

import COM.FutureTense.Interfaces.IList;

/**
 * The utility seeds and elements run by the runner as the host runs them: list intersection,
 * the build date, ranked items, a streamed flush, and the template upgrade from 3.6.
 */
public class UtilSeedsJobTest extends RunnerSession {

	@Test
	public void seedsAnswerFromTheirArguments() {
		// ListIntersection keeps the items of list1 that are also in list2, in list1's order:
		// a,b,c,e against b,c,d,e gives b,c,e. The two Rank- variables feed GenRankedItems, which,
		// as the assertion shows, puts 102 (rank 1) before 101 (rank 2) and sets OrderSize 2.
		run("com.zalralix.xcelerate.util.ListIntersection list1=a,b,c,e list2=b,c,d,e listname=inter",
				"com.zalralix.xcelerate.util.XcelBuildDate OUTPUT=built", "COM.FutureTense.Interfaces.ICS#SetVar Rank-101,Article 2",
				"COM.FutureTense.Interfaces.ICS#SetVar Rank-102,Article 1", "com.zalralix.xcelerate.util.XclUtil ftcmd=GenRankedItems",
				"com.zalralix.xcelerate.commands.StreamFlush _CDATA=flushed");
		assertEquals("b,c,e", ics.GetVar("inter"));
		assertTrue(ics.GetVar("built"), ics.GetVar("built").contains("Build Date:"));
		assertEquals("2 102 101", ics.GetVar("OrderSize") + " " + ics.GetVar("Id0") + " " + ics.GetVar("Id1"));
		// StreamFlush writes its _CDATA to the session's out stream, so the check reads that
		// stream instead of a variable.
		assertTrue(out.toString(), out.toString().contains("streamed: flushed"));
	}

	@Test
	public void upgradeFrom36GivesTemplatesRootElementsNamedByTypeAndName() throws Exception {
		String add = CM + "ftcmd=addrow tablename=";
		// The Template table is created by hand with the columns the upgrade reads. The template
		// row, element and SiteCatalog page all point at Old/Teaser before the upgrade runs.
		run(CM + "ftcmd=createtable tablename=Template systable=obj colname0=id colvalue0=BIGINT colname1=name colvalue1=VARCHAR(64)"
				+ " colname2=subtype colvalue2=VARCHAR(64) colname3=rootelement colvalue3=VARCHAR(255) colname4=status colvalue4=VARCHAR(2)",
				add + "Template id=501 name=Teaser subtype=Article rootelement=Old/Teaser status=PL",
				add + "ElementCatalog elementname=Old/Teaser description=teaser",
				add + "SiteCatalog pagename=SiteA/Old/Teaser rootelement=Old/Teaser",
				"COM.FutureTense.Interfaces.ICS#SetVar upgrade-log " + new File(home.getRoot(), "upgrade.log"),
				"COM.FutureTense.Interfaces.ICS#SetVar upgradefrom 3.6", "com.zalralix.xcelerate.util.Fix361Templates");
		// The upgrade is expected to leave result empty. Then both the template row and the page
		// that used Old/Teaser name Article/Teaser, which is built from subtype Article and name
		// Teaser.
		assertEquals("", ics.GetVar("result"));
		IList page = ics.SQL("SiteCatalog", "SELECT rootelement FROM SiteCatalog", null, -1, false, new StringBuffer());
		assertEquals("Article/Teaser", page.getValue("rootelement"));
		IList template = ics.SQL("Template", "SELECT rootelement FROM Template", null, -1, false, new StringBuffer());
		assertEquals("Article/Teaser", template.getValue("rootelement"));
	}
}
