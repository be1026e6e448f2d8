/*
 * Installs and removes the user preferences table through the static Install and Deinstall
 * commands, each of which builds a new UserPreferencesTable over the ICS context. Exceptions are
 * reported through an AssetPublicationDispatcher built from the same arguments, not through an
 * instance of this class.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.site.UserPreferencesTable;

public class UserPreferenceDispatcher extends BaseDispatcher {
	protected static final String ACLLIST="ACLLIST";
	
	public static final String TYPE="TYPE";

	 public UserPreferenceDispatcher() {
		 super();
	 }

	 public UserPreferenceDispatcher(ICS ics, FTValList argList) {
		 super(ics, argList);
	 }

	 /**
	  * ClearErrno is reached only if install completes without throwing.
	  */
	 public static String Install(ICS ics, FTValList argList) {
		 AssetPublicationDispatcher dispatcher =
		 new AssetPublicationDispatcher(ics, argList);

		 try {
			 UserPreferencesTable apt =
			 new UserPreferencesTable(ics);
			 apt.install();
			 ics.ClearErrno();
		 } catch (
		 Exception e) {
			 dispatcher.processException(e,"Install");
		 }
		 return null;
	 }
	 /**
	  * Reports failures under the label "DeInstall" with a capital I, so anything matching on that
	  * label must use that spelling.
	  */
	 public static String Deinstall(ICS ics, FTValList argList) {
		 AssetPublicationDispatcher dispatcher =
		 new AssetPublicationDispatcher(ics, argList);

		 try {
			 UserPreferencesTable apt =
			 new UserPreferencesTable(ics);
			 apt.deinstall();
			 ics.ClearErrno();
		 } catch (
		 Exception e) {
			 dispatcher.processException(e,"DeInstall");
		 }
		 return null;
	 }
}
