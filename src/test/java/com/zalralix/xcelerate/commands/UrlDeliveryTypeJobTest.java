/*
 * Each test sends commands through the inherited run and reads results back from session variables
 * or objects named in the commands. For delivery types, Install comes before the catalog rows are
 * added and before Load reads them.
 */
package com.zalralix.xcelerate.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.ralbevex.RunnerSession;
import com.zalralix.xcelerate.publish.DeliveryType;

/**
 * Through the runner's session page URLs are built for an asset and a plain page, URL
 * arguments are packed and scattered, and delivery types are installed, loaded and found by type.
 */
public class UrlDeliveryTypeJobTest extends RunnerSession {

	@Test
	public void urlsAndDeliveryTypes() {
		run("render.GetPageURL PAGENAME=Site/ArticleLayout C=Article CID=42 OUTSTR=u1", "render.GetPageURL PAGENAME=Site/Home OUTSTR=u2",
				"url.pack VALUE=c=Article&cid=42 VARNAME=packed", "url.scatter VALUE=c=Article&cid=42 PREFIX=s");
		// The pagename is percent-encoded and followed by resolvetemplatefordevice=true. c and cid
		// are appended only in the call that passed them.
		assertEquals("/cs/ContentServer?pagename=Site%2FArticleLayout&resolvetemplatefordevice=true&c=Article&cid=42", ics.GetVar("u1"));
		assertEquals("/cs/ContentServer?pagename=Site%2FHome&resolvetemplatefordevice=true", ics.GetVar("u2"));
		// pack encodes '=' and '&' so the pair travels as one value. scatter splits the same text
		// into PREFIX:name variables, here s:cid.
		assertEquals("c%3DArticle%26cid%3D42", ics.GetVar("packed"));
		assertEquals("42", ics.GetVar("s:cid"));

		run("deliverytype.Install",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=DeliveryType name=Mirror path=/ dtype=mirror",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=DeliveryType name=Static path=export dtype=static",
				"deliverytype.Load NAME=dt FIELD=name VALUE=Static");
		DeliveryType dt = (DeliveryType) ics.GetObj("dt");
		assertEquals("export", dt.Get(DeliveryType.PATH));
		// Asking GetIdOfType for STATIC finds the row stored with dtype static, the same id that
		// Load returned.
		assertEquals(dt.Get(DeliveryType.ID), DeliveryType.GetIdOfType(ics, "STATIC"));
	}

	@Test
	public void packedAccentedTextUnpacksToItself() {
		run("url.pack VALUE=\u00e9t\u00e9 VARNAME=packed");
		// The packed form is fed back through unpack, which must restore the accented text
		// unchanged.
		run("com.zalralix.xcelerate.commands.URLDispatcher#unpack VALUE=" + ics.GetVar("packed") + " VARNAME=text");
		assertEquals("\u00e9t\u00e9", ics.GetVar("text"));
	}

	@Test
	public void missingPageNameAndUnknownDeliveryType() {
		run("render.GetPageURL C=Article OUTSTR=u");
		assertEquals(-10004, ics.GetErrno());
		assertNull(ics.GetVar("u"));
		// Loading a name with no row sets the errno and leaves dt unset.
		run("deliverytype.Install", "deliverytype.Load NAME=dt FIELD=name VALUE=None");
		assertEquals(-101, ics.GetErrno());
		assertNull(ics.GetObj("dt"));
	}
}
