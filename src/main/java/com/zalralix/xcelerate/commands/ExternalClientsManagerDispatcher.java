/*
 * Exposes the external-clients manager as static command entry points over an ICS context and an
 * FTValList. Each call builds a fresh manager through ExternalClientsManagerFactory.make(ics),
 * reads its named arguments through the base class getters, runs one manager operation and clears
 * the ICS error number; exceptions go to processException with an operation label. Items produced
 * by Create, LoadID and LoadFromFields are handed out through setObject. Save and Publish take
 * objects back through getRequiredObject, so those calls depend on an object placed by an earlier
 * command. Asset-type lists come back through setList.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ExternalClientsManagerFactory;
import com.zalralix.xcelerate.interfaces.IExternalClientsItem;
import com.zalralix.xcelerate.interfaces.IExternalClientsManager;
import com.zalralix.xcelerate.publish.MirrorQueue;

public class ExternalClientsManagerDispatcher extends BaseDispatcher
{
	public ExternalClientsManagerDispatcher()
	{
	}

	public ExternalClientsManagerDispatcher(ICS ics, FTValList argList)
	{
		super(ics, argList);
	}

	// Argument handlers
	protected static final String ACLLIST = "ACLLIST";
	/**
	 * Argument names read below: ACLLIST feeds Install, ID feeds LoadID and Delete, SITE and
	 * CLIENTAPP feed LoadFromFields and both asset-type list commands, ASSETTYPE completes
	 * LoadFromFields, MIRRORQUEUE names the queue object for Publish and SESSIONID feeds
	 * SaveObjects.
	 */
	protected static final String ASSETTYPE = "ASSETTYPE";
	protected static final String ID = "ID";
	protected static final String SITE = "SITE";
	protected static final String CLIENTAPP = "CLIENTAPP";
	protected static final String MIRRORQUEUE = "MIRRORQUEUE";
	protected static final String SESSIONID = "SESSIONID";

	public static String Install(ICS ics, FTValList argList)
	{
		ExternalClientsManagerDispatcher dispatcher = new
				ExternalClientsManagerDispatcher(ics, argList);

		try {
			// A new manager is made on every call and this class keeps no fields, so nothing
			// carries over between commands except what the base class or ICS holds.
			IExternalClientsManager we = ExternalClientsManagerFactory.make(ics);
			String sAclList = dispatcher.getRequiredString(ACLLIST);
			// The ACL list goes to install as one string; any splitting or checking of it happens
			// inside install.
			we.install(sAclList);
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "Install");
		}
		return(null);
	}

	public static String Deinstall(ICS ics, FTValList argList)
	{
		ExternalClientsManagerDispatcher dispatcher = new
				ExternalClientsManagerDispatcher(ics, argList);

		try {
			IExternalClientsManager we = ExternalClientsManagerFactory.make(ics);

			we.deinstall();
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "DeInstall");
		}
		return(null);
	}

	public static String Create(ICS ics, FTValList argList)
	{
		ExternalClientsManagerDispatcher dispatcher = new
				ExternalClientsManagerDispatcher(ics, argList);

		try {
			IExternalClientsManager we = ExternalClientsManagerFactory.make(ics);

			// Create does not save the new item; it only reaches the manager's save when a later
			// Save command hands it back through getRequiredObject.
			dispatcher.setObject(we.create());
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "Create");
		}
		return(null);
	}

	public static String LoadID(ICS ics, FTValList argList)
	{
		ExternalClientsManagerDispatcher dispatcher = new
				ExternalClientsManagerDispatcher(ics, argList);

		try {
			IExternalClientsManager we = ExternalClientsManagerFactory.make(ics);

			dispatcher.setObject(we.loadID(dispatcher.getRequiredString(ID)));
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "LoadID");
		}
		return(null);
	}

	public static String LoadFromFields(ICS ics, FTValList argList)
	{
		ExternalClientsManagerDispatcher dispatcher = new
				ExternalClientsManagerDispatcher(ics, argList);

		try {
			IExternalClientsManager we = ExternalClientsManagerFactory.make(ics);
			// The arguments are read in the order SITE, CLIENTAPP, ASSETTYPE to match
			// loadFromFields' parameters; all three are Strings, so a swapped order would still
			// compile and pass the wrong values.
			dispatcher.setObject(we.loadFromFields(
				                         dispatcher.getRequiredString(SITE),
				                         dispatcher.getRequiredString(CLIENTAPP),
				                         dispatcher.getRequiredString(ASSETTYPE)));
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "LoadIDFromFields");
		}
		return(null);
	}

	public static String Save(ICS ics, FTValList argList)
	{
		ExternalClientsManagerDispatcher dispatcher = new
				ExternalClientsManagerDispatcher(ics, argList);

		try {
			IExternalClientsManager we = ExternalClientsManagerFactory.make(ics);

			// No argument name is given, so the object comes from the base class's default lookup;
			// if that object is not an IExternalClientsItem, the cast throws ClassCastException,
			// which the catch passes to processException.
			we.save((IExternalClientsItem)dispatcher.getRequiredObject());
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "Save");
		}
		return(null);
	}

	public static String Delete(ICS ics, FTValList argList)
	{
		ExternalClientsManagerDispatcher dispatcher = new
				ExternalClientsManagerDispatcher(ics, argList);

		try {
			IExternalClientsManager we = ExternalClientsManagerFactory.make(ics);

			// Delete needs only the ID string and no loaded item object.
			we.delete(dispatcher.getRequiredString(ID));
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "Delete");
		}
		return(null);
	}

	public static String GetEnabledAssetTypesForAClient(ICS ics, FTValList argList)
	{
		ExternalClientsManagerDispatcher dispatcher = new
				ExternalClientsManagerDispatcher(ics, argList);

		try {
			IExternalClientsManager we = ExternalClientsManagerFactory.make(ics);

			// Both asset-type list commands take the same SITE and CLIENTAPP pair and store the
			// manager's result with setList.
			dispatcher.setList(
				we.getEnabledAssetTypesForAClient(
				    dispatcher.getRequiredString(SITE),
				    dispatcher.getRequiredString(CLIENTAPP)));
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "GetEnabledAssetTypesForAClients");
		}
		return(null);
	}

	public static String GetDisabledAssetTypesForAClient(ICS ics, FTValList argList)
	{
		ExternalClientsManagerDispatcher dispatcher = new
				ExternalClientsManagerDispatcher(ics, argList);

		try {
			IExternalClientsManager we = ExternalClientsManagerFactory.make(ics);

			dispatcher.setList(
				we.getDisabledAssetTypesForAClient(
					dispatcher.getRequiredString(SITE),
					dispatcher.getRequiredString(CLIENTAPP)));
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "GetDisabedAssetTypesForAClient");
		}
		return(null);
	}

	public static String Publish(ICS ics, FTValList argList)
	{
		ExternalClientsManagerDispatcher dispatcher = new
				ExternalClientsManagerDispatcher(ics, argList);

		try {
			IExternalClientsManager we = ExternalClientsManagerFactory.make(ics);

			// The string array comes from getRequiredStringArray with no argument name, while the
			// queue is looked up under MIRRORQUEUE and cast to MirrorQueue; a wrong object type
			// ends in processException.
			we.mirrorObjects(dispatcher.getRequiredStringArray(),
												(MirrorQueue)dispatcher.
												getRequiredObject(MIRRORQUEUE));
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "Publish");
		}
		return(null);
	}

	public static String SaveObjects(ICS ics, FTValList argList)
	{
		ExternalClientsManagerDispatcher dispatcher = new
				ExternalClientsManagerDispatcher(ics, argList);

		try {
			IExternalClientsManager we = ExternalClientsManagerFactory.make(ics);

			// No queue object is read here; only the SESSIONID string ties this call to any
			// earlier mirroring.
			we.saveMirroredObjects(dispatcher.getRequiredString(SESSIONID));
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "SaveObjects");
		}
		return(null);
	}
}
