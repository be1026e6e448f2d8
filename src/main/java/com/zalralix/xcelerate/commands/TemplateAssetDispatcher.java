/*
 * Runs ITemplateAssetInstance methods on the instance object that the dispatcher resolves with
 * getInstanceObject, casting it to that interface. Results go back as a boolean under OUTNAME or
 * as an output list. ClearErrno follows only a call that returned, and any Exception, including a
 * failed cast, goes to processException.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ITemplateAssetInstance;

public class TemplateAssetDispatcher extends BaseDispatcher {

	protected static final String SUBTYPE = "SUBTYPE";
	protected static final String THEME = "THEME";
	protected static final String PUBNAME = "PUBNAME";

	public TemplateAssetDispatcher(ICS ics, FTValList argList) {
		super(ics, argList);
	}

	public TemplateAssetDispatcher() {
		super();
	}

	public static String AppliesToSubtype(ICS ics, FTValList argList) {
		TemplateAssetDispatcher dispatcher = new TemplateAssetDispatcher(ics,
				argList);

		try {
			ITemplateAssetInstance asset = (ITemplateAssetInstance) dispatcher
					.getInstanceObject();

			// The boolean that appliesToSubtype returns for the required SUBTYPE is stored under
			// the fixed key OUTNAME.
			dispatcher.setboolean("OUTNAME", asset.appliesToSubtype(dispatcher
					.getRequiredString(SUBTYPE)));

			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "AppliesToSubtype");
		}

		return null;
	}

	public static String GetThemeInfo(ICS ics, FTValList argList) {
		TemplateAssetDispatcher dispatcher = new TemplateAssetDispatcher(ics,
				argList);

		try {
			ITemplateAssetInstance asset = (ITemplateAssetInstance) dispatcher
					.getInstanceObject();

			// THEME is optional, so the manager may receive whatever getOptionalString yields when
			// no theme is given.
			dispatcher.setList(asset
					.GetThemeInfo(dispatcher.getOptionalString(THEME)));

			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetThemeInfo");
		}

		return null;
	}

	public static String getPageNames(ICS ics, FTValList argList) {
		TemplateAssetDispatcher dispatcher = new TemplateAssetDispatcher(ics,
				argList);

		try {
			ITemplateAssetInstance asset = (ITemplateAssetInstance) dispatcher
					.getInstanceObject();
			// PUBNAME is required here while THEME stays optional, as it is in GetThemeInfo.
			dispatcher.setList(asset.getPageNames(dispatcher
					.getRequiredString(PUBNAME), dispatcher
					.getOptionalString(THEME)));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetPageNames");
		}

		return null;
	}
}
