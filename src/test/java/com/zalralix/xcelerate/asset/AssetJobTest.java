package com.zalralix.xcelerate.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * J4: through the runner's session two assets are created, gathered and saved together, listed,
 * loaded and scattered, copied, checked out and in as a revision that reads back, voided and deleted.
 * J24: the two are loaded into the asset cache (AssetCacheUtil), the second with a web reference, come back
 * from it as copies, and a save flushes only its own.
 */
public class AssetJobTest extends AssetSession {

	@Before
	public void start() throws Exception {
		type("Article");
		run("COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1", "asset.Create NAME=a0 TYPE=Article", "asset.Create NAME=a1 TYPE=Article",
				"COM.FutureTense.Interfaces.ICS#SetVar a0:name First", "COM.FutureTense.Interfaces.ICS#SetVar a1:name Second",
				"asset.Gather NAME=a0 PREFIX=a0", "asset.Gather NAME=a1 PREFIX=a1", "COM.FutureTense.Interfaces.ICS#SetVar aTotal 2",
				"com.zalralix.xcelerate.jsp.asset.SaveAll type=Article prefix=a");
	}

	private String id(String name) {
		run("asset.Load NAME=x TYPE=Article FIELD=name VALUE=" + name);
		return ((IAsset) ics.GetObj("x")).GetObjectId().toString();
	}

	@Test
	public void assetsAreSavedCopiedRevisedVoidedAndDeleted() {
		assertEquals(0, ics.GetErrno());
		run("asset.List TYPE=Article LIST=all");
		assertEquals(2, rows("all"));

		run("asset.Load NAME=l TYPE=Article FIELD=name VALUE=First", "asset.Scatter NAME=l PREFIX=s");
		assertEquals("First", ics.GetVar("s:name"));
		run("asset.Create NAME=c TYPE=Article", "COM.FutureTense.Interfaces.ICS#SetVar s:name Copy",
				"asset.Gather NAME=c PREFIX=s FIELDLIST=name", "asset.Save NAME=c", "asset.List TYPE=Article LIST=all");
		assertEquals(3, rows("all"));

		String second = id("Second");
		run("asset.Track TYPE=Article", "asset.Load NAME=k TYPE=Article FIELD=name VALUE=Second OPTION=editable",
				"asset.CheckOut TYPE=Article OBJECTTYPE=Article OBJECTID=" + second, "COM.FutureTense.Interfaces.ICS#SetVar k:description edited",
				"asset.Gather NAME=k PREFIX=k FIELDLIST=description", "asset.Save NAME=k", "asset.CheckIn NAME=k ANNOTATION=edited",
				"asset.LoadRevision NAME=r TYPE=Article OBJECTID=" + second + " REVISION=1", "asset.Scatter NAME=r PREFIX=r");
		assertEquals(0, ics.GetErrno());
		assertEquals("edited", ics.GetVar("r:description"));
		run("asset.LoadRevision NAME=r TYPE=Article OBJECTID=" + second + " REVISION=2");
		assertEquals(-12004, ics.GetErrno());

		String copy = id("Copy");
		run("asset.Load NAME=v TYPE=Article FIELD=name VALUE=Copy", "com.zalralix.xcelerate.jsp.asset.Void name=v",
				"asset.List TYPE=Article LIST=voided FIELD1=status VALUE1=VO");
		assertEquals(1, rows("voided"));
		assertEquals(copy, ((IAsset) ics.GetObj("v")).Get("name"));

		String first = id("First");
		run("com.zalralix.xcelerate.asset.Asset#callDeleteAssets Article " + first + "=" + first, "asset.List TYPE=Article LIST=all");
		assertEquals(2, rows("all"));
		run("asset.Load NAME=gone TYPE=Article FIELD=name VALUE=First");
		assertNull(ics.GetObj("gone"));
	}

	private IAsset cacheLoad(String id) {
		run("l=com.zalralix.xcelerate.asset.Asset#Load " + id + " null false Article", "keys=@c#keys");
		return (IAsset) ics.GetObj("l");
	}

	@SuppressWarnings("unchecked")
	private boolean cached(String id) {
		return ((Set<String>) ics.GetObj("keys")).contains("Article:" + id + ":2");
	}

	@Test
	public void loadedAssetsComeFromTheAssetCacheUntilASaveFlushesThem() {
		// The asset cache is one for the whole process; a host start begins with it empty.
		run("c=com.ralbevex.assetcache.AssetCacheProvider#getCache", "@c#clear");
		String first = id("First");
		String second = id("Second");
		run("v=java.util.Vector#new", "com.zalralix.xcelerate.asset.WebReferencesManager#Install @v / null false",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=WebReferences webroot=SiteA webreferenceurl=second"
						+ " assetid=" + second + " assettype=Article httpstatus=200 template=Layout \"modifieddate=2024-01-01 00:00:00\""
						+ " \"createddate=2024-01-01 00:00:00\"");
		IAsset loaded = cacheLoad(first);
		cacheLoad(second);
		assertTrue(cached(first) && cached(second));
		IAsset again = cacheLoad(first);
		assertNotSame(loaded, again);
		assertEquals("First", again.Get("name"));

		run("asset.Load NAME=e TYPE=Article FIELD=name VALUE=First OPTION=editable", "COM.FutureTense.Interfaces.ICS#SetVar e:name Renamed",
				"asset.Gather NAME=e PREFIX=e FIELDLIST=name", "asset.Save NAME=e", "keys=@c#keys");
		assertFalse(cached(first));
		assertTrue(cached(second));
		assertEquals("Renamed", cacheLoad(first).Get("name"));
	}

	@Test
	public void namedObjectsMustExist() {
		run("asset.Save");
		assertEquals(-10004, ics.GetErrno());
		run("asset.CheckIn NAME=nothing");
		assertEquals(-10005, ics.GetErrno());
		run("asset.CheckOut TYPE=Article OBJECTTYPE=Article OBJECTID=42");
		assertEquals(-101, ics.GetErrno());
		run("asset.Scatter NAME=nothing PREFIX=p");
		assertEquals(-10005, ics.GetErrno());
	}
}
