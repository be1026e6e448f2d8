package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAsset;

/** A template element for the render tests: loads the asset c/cid it is handed and streams its name. */
public class ArticleSummary {

	public String Execute(FTValList in, FTValList out) {
		ICS ics = (ICS) in.getVal("_ICS").GetObj();
		FTValList load = new FTValList();
		load.setValString("NAME", "summarized");
		load.setValString("TYPE", in.getValString("c"));
		load.setValString("OBJECTID", in.getValString("cid"));
		ics.runTag("asset.Load", load);
		IAsset asset = (IAsset) ics.GetObj("summarized");
		return asset == null ? "no asset" : "<h1>" + asset.Get("name") + "</h1> " + in.getValString("style");
	}
}
