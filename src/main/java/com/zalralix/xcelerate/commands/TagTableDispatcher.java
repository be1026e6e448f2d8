/*
 * Installs or removes a TagTable through two static commands. Each builds a TagTable on the given
 * ICS, clears the errno only after the table call returns, and routes any Exception to the
 * dispatcher's processException.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.phoenix.tagging.TagTable;

public class TagTableDispatcher extends BaseDispatcher {

	protected static final String ACLLIST = "ACLLIST";

	public TagTableDispatcher() {
		super();
	}

	public TagTableDispatcher(ICS ics, FTValList argList) {
		super(ics, argList);
	}

	public static String Install(ICS ics, FTValList argList) {
		TagTableDispatcher dispatcher = new TagTableDispatcher(ics, argList);

		try {
			TagTable table = new TagTable(ics);
			
			// ACLLIST is read before table.install, so whatever getRequiredString does on a
			// missing value happens before the table is changed.
			String sAclList = dispatcher.getRequiredString(ACLLIST);			
			table.install(sAclList);			
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Install");
		}

		return null;
	}

	public static String Deinstall(ICS ics, FTValList argList) {
		AssetPublicationDispatcher dispatcher = new AssetPublicationDispatcher(
				ics, argList);

		try {
			TagTable table = new TagTable(ics);

			table.deinstall();
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "DeInstall");
		}

		return null;
	}
}
