package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;

/** A page element for the export tests: it renders the asset it is given. */
public class ArticlePage {

	public String Execute(FTValList vIn, FTValList vOut) {
		return "<p>" + vIn.getValString("c") + " " + vIn.getValString("cid") + "</p>";
	}
}
