/*
 * Before each test, creates an AssetType row for Article and an Article table holding one asset,
 * id 41 with subtype News and description one. It makes asset ids for 41 and for the absent 99,
 * then reaches the asset service through the session factory and the services manager. Each test
 * calls copy on that service and counts the Article rows afterwards.
 */
package com.ralbevex.services;

import static org.junit.Assert.assertEquals;


import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.services.beans.asset.AssetBean;

/**
 * Services manager: through the runner's session, the session's services manager hands out
 * the asset service that UIServices.xml names, and it copies an asset under a new name.
 */
public class ServicesJobTest extends RunnerSession {

	@Before
	public void given() {
		// Each step stores its result in a session variable (a1, a9, s, sm, as), and later steps
		// pass it on with @.
		run("com.zalralix.xcelerate.asset.AssetPublicationTable#install",
				CM + "ftcmd=createtable tablename=AssetType systable=obj colname0=assettype colvalue0=VARCHAR(64)",
				CM + "ftcmd=addrow tablename=AssetType id=3 assettype=Article",
				CM + "ftcmd=createtable tablename=Article systable=obj colname0=name colvalue0=VARCHAR(64) colname1=description colvalue1=VARCHAR(64)"
						+ " colname2=subtype colvalue2=VARCHAR(64) colname3=status colvalue3=VARCHAR(2)",
				CM + "ftcmd=addrow tablename=Article id=41 name=First description=one subtype=News status=PL",
				"a1=com.zalralix.xcelerate.asset.AssetIdImpl#new Article 41",
				"a9=com.zalralix.xcelerate.asset.AssetIdImpl#new Article 99",
				"s=com.ralbevex.system.SessionFactory#getSession",
				"sm=@s#getManager com.ralbevex.services.ServicesManager",
				"as=@sm#getAssetService");
	}

	@Test
	public void theAssetServiceCopiesAnAssetUnderANewName() {
		// The copy takes the new name Second but keeps subtype News and description one. The table
		// grows from one row to two.
		run("copy=@as#copy @a1 Second null");
		AssetData copy = ((AssetBean) ics.GetObj("copy")).getAssetData();
		assertEquals("Second", copy.getAttributeData("name").getData());
		assertEquals("News", copy.getAttributeData("subtype").getData());
		assertEquals("one", copy.getAttributeData("description").getData());
		assertEquals(2, ics.SQL("Article", "SELECT id FROM Article", null, -1, false, new StringBuffer()).numRows());
	}

	@Test
	public void copyingAMissingAssetFails() {
		// Id 99 has no row, so copy leaves the session variable copy null, and the table keeps its
		// single row.
		run("copy=@as#copy @a9 Third null");
		assertEquals(null, ics.GetObj("copy"));
		assertEquals(1, ics.SQL("Article", "SELECT id FROM Article", null, -1, false, new StringBuffer()).numRows());
	}
}
