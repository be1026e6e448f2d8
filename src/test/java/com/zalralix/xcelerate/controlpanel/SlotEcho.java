package com.zalralix.xcelerate.controlpanel;

import COM.FutureTense.Interfaces.FTValList;

/** A page element for the slot tests: streams the arguments a slot hands its template. */
public class SlotEcho {

	public String Execute(FTValList in, FTValList out) {
		return "c=" + in.getValString("c") + " cid=" + in.getValString("cid") + " tid=" + in.getValString("tid") + " color="
				+ in.getValString("color") + " context=" + in.getValString("context");
	}
}
