package com.zalralix.xcelerate.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.ralbevex.RunnerSession;

/**
 * Through the runner's session the insite tags stream a field's value (from the tag or
 * a variable), report missing arguments in the page, and a slot runs its template with the calling
 * arguments, or in editing mode marks up an empty slot; in editing mode a slot list is marked up.
 */
public class InsiteJobTest extends RunnerSession {

	private String printed() {
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void editStreamsTheValueAndReportsMissingArguments() {
		run("insite.Edit ASSETID=501 ASSETTYPE=Article ASSETFIELD=headline ASSETFIELDVALUE=\"a <b>bold</b> word\" MODE=text",
				"COM.FutureTense.Interfaces.ICS#SetVar head \"From a variable\"", "insite.Edit ASSETID=501 ASSETTYPE=Article ASSETFIELD=headline VARIABLE=head",
				"insite.Edit ASSETID=501 ASSETTYPE=Article ASSETFIELD=headline");
		assertTrue(printed(), printed().contains("streamed: a &lt;b&gt;bold&lt;/b&gt; word\n"));
		assertTrue(printed(), printed().contains("streamed: From a variable\n"));
		assertTrue(printed(), printed().contains("streamed: <!-- InSite: missing arguments: assetid: 501 assettype: Article assetfield: headline assetfieldvalue: null -->"));
	}

	@Test
	public void slotRunsItsTemplateWithTheCallingArguments() {
		run("insite.CallTemplate C=SiteEntry CID=7 TNAME=com/zalralix/xcelerate/controlpanel/SlotEcho SITE=SiteA SLOTNAME=Main TID=5 CONTEXT=Page:1:Main ARGS_color=red");
		assertTrue(printed(), printed().contains("streamed: c=SiteEntry cid=7 tid=5 color=red context=Page:1:Main;SiteEntry:7:com/zalralix/xcelerate/controlpanel/SlotEcho\n"));
	}

	@Test
	public void emptySlotIsMarkedUpOnlyWhenEditing() {
		run("insite.CallTemplate SITE=SiteA SLOTNAME=Side TID=5");
		assertNull(ics.GetObj("__InsiteTemplating__"));
		run("COM.FutureTense.Interfaces.ICS#SetVar rendermode insite", "insite.CallTemplate SITE=SiteA SLOTNAME=Side TID=5");
		assertEquals("true", ics.GetObj("__InsiteTemplating__"));
		assertTrue(printed(), printed().contains("<div class=\"insite-slot\" data-mainslotid=\"SiteA:5:Side\""));
	}

	@Test
	public void slotListIsMarkedUpWhenEditing() {
		run("COM.FutureTense.Interfaces.ICS#SetVar rendermode insite", "com.zalralix.xcelerate.jsp.insite.SlotList slotname=Main title=Headlines");
		assertEquals(0, ics.GetErrno());
		assertTrue(printed(), printed().contains("data-editor=\"slot\""));
		assertTrue(printed(), printed().contains("data-title=\"Headlines\""));
	}
}
