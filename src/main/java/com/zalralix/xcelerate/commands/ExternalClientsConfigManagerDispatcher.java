package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ExternalClientsConfigManagerFactory;
import com.zalralix.xcelerate.interfaces.IExternalClientsConfigItem;
import com.zalralix.xcelerate.interfaces.IExternalClientsConfigManager;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * CSElement commands on the config manager. Each command makes a fresh manager with
 * ExternalClientsConfigManagerFactory.make(ics), clears errno on success, and sends exceptions to
 * processException.
 */
public class ExternalClientsConfigManagerDispatcher extends BaseDispatcher {
	/**
	 * Argument names. In GetItemList only CLIENTID is required; the rest are optional filters.
	 */
	protected static final String ACLLIST = "ACLLIST";

	protected static final String CLIENTID = "CLIENTID";
	protected static final String SUBTYPE = "SUBTYPE";
	protected static final String PROPERTY = "PROPERTY";
	protected static final String ID = "ID";
	protected static final String ACTION = "ACTION";
	protected static final String VALUE = "VALUE";
	protected static final String NOTVALUE = "NOTVALUE";

	public ExternalClientsConfigManagerDispatcher() {
		super();
	}

	public ExternalClientsConfigManagerDispatcher(ICS ics, FTValList args) {
		super(ics, args);
	}

	/**
	 * Create Opentable entries required for operation. If entries already
	 * exist, rewrite them from the supplied list of AclId's if present. This
	 * method is only recommended to be called from a secure element.
	 * 
	 * @param ics
	 *            This is the CAS interface
	 * @param argList
	 *            This table lists the arguments needed by this
	 *            element. <table border="1">
	 *            <thead>
	 *            <tr class="head">
	 *            <td class="name">
	 *            <p>
	 *            Name
	 *            </p>
	 *            </td>
	 *            <td class="description">
	 *            <p>
	 *            Description
	 *            </p>
	 *            </td>
	 *            <td class="required">
	 *            <p>
	 *            Required
	 *            </p>
	 *            </td>
	 *            </tr>
	 *            </thead>
	 *            <tr>
	 *            <td class="name">
	 *            <p>
	 *            ACLLIST
	 *            </p>
	 *            </td>
	 *            <td class="description">
	 *            <p>
	 *            The comma delimited string of all the AclId's that are valid.
	 *            </p>
	 *            </td>
	 *            <td class="required">
	 *            <p>
	 *            Yes
	 *            </p>
	 *            </td>
	 *            </tr>
	 *            </table>
	 */
	public static String Install(ICS ics, FTValList argList) {
		ExternalClientsConfigManagerDispatcher dispatcher = new ExternalClientsConfigManagerDispatcher(
				ics, argList);
		try {
			IExternalClientsConfigManager we = ExternalClientsConfigManagerFactory
					.make(ics);

			// ACLLIST is one comma-delimited string. It is passed whole, and splitting it is left
			// to install.
			String sAclList = dispatcher.getRequiredString(ACLLIST);

			we.install(sAclList);

			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Install");
		}

		return null;
	}

	/**
	 * This method removes all SiteEntries related to ACL in OpenTable. It
	 * should be called under secure parent element
	 * 
	 * @param ics
	 *            This is the CAS interface
	 * @return null
	 */
	public static String Deinstall(ICS ics, FTValList argList) {
		ExternalClientsConfigManagerDispatcher dispatcher = new ExternalClientsConfigManagerDispatcher(
				ics, argList);
		try {
			IExternalClientsConfigManager we = ExternalClientsConfigManagerFactory
					.make(ics);

			// Deinstall reads no arguments; argList is used only to build the dispatcher.
			we.deinstall();

			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "DeInstall");
		}

		return null;
	}

	/**
	 * Creates a new config item and stores it in the named object.
	 * 
	 * @param ics
	 *            the CAS interface
	 * @return The string value to be filled into the calling CSEElement
	 */
	public static String Create(ICS ics, FTValList argList) {
		ExternalClientsConfigManagerDispatcher dispatcher = new ExternalClientsConfigManagerDispatcher(
				ics, argList);
		try {
			IExternalClientsConfigManager we = ExternalClientsConfigManagerFactory
					.make(ics);

			// The new item is stored through setObject. Use the item commands on it, and Save to
			// hand it back to the manager.
			dispatcher.setObject(we.create());

			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Create");
		}

		return null;
	}

	/**
	 * Loads the object with the specified ID off of opentable.
	 * If it could not be found, a null oobject is returned
	 * 
	 * @param ics
	 *            the CAS interface
	 * @param argList
	 *            The list of arguments defined for the CSEElement
	 * @return The string value to be filled into the calling CSEElement
	 */
	public static String LoadID(ICS ics, FTValList argList) {
		ExternalClientsConfigManagerDispatcher dispatcher = new ExternalClientsConfigManagerDispatcher(
				ics, argList);
		try {
			IExternalClientsConfigManager we = ExternalClientsConfigManagerFactory
					.make(ics);

			// Whatever loadId returns is stored, null included, and errno is then cleared. A
			// missing ID is therefore not signalled through errno, unlike LoadFromFields.
			dispatcher.setObject(we.loadId(dispatcher.getRequiredString(ID)));

			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "LoadID");
		}

		return null;
	}

	/**
	 * Loads the object with the specified parameters off of opentable.
	 * If it could not be found, errno is set to -12052
	 * 
	 * @param ics
	 *            the CAS interface
	 * @param argList
	 *            The list of arguments defined for the CSEElement
	 * @return The string value to be filled into the calling CSEElement
	 */
	public static String LoadFromFields(ICS ics, FTValList argList) {
		ExternalClientsConfigManagerDispatcher dispatcher = new ExternalClientsConfigManagerDispatcher(
				ics, argList);
		try {
			IExternalClientsConfigManager we = ExternalClientsConfigManagerFactory
					.make(ics);

			// All four fields are required. They are read in this order before the lookup runs, so
			// a missing one stops the command before loadFromFields is called.
			Object o = we.loadFromFields(
					dispatcher.getRequiredString(CLIENTID),
					dispatcher.getRequiredString(SUBTYPE),
					dispatcher.getRequiredString(PROPERTY),
					dispatcher.getRequiredString(ACTION));
			// When nothing matches, no object is stored here, so anything already under that name
			// is left as it was. Callers must check errno for -12052.
			if (o != null) {
				dispatcher.setObject(o);
				ics.ClearErrno();
			} else {
				// Errno is set rather than an exception thrown, so processException is not
				// involved for a missing item.
				ics.SetErrno(XcelErrorCode.NULL_OBJECT);
			}
		} catch (Exception e) {
			dispatcher.processException(e, "LoadFromFields");
		}

		return null;
	}

	/**
	 * Saves an item back to OT if it exists in the database
	 * 
	 * @param ics
	 *            the CAS interface
	 * @param argList
	 *            The list of arguments defined for the CSEElement
	 * @return The string value to be filled into the calling CSEElement
	 */
	public static String Save(ICS ics, FTValList argList) {
		ExternalClientsConfigManagerDispatcher dispatcher = new ExternalClientsConfigManagerDispatcher(
				ics, argList);
		try {
			IExternalClientsConfigManager we = ExternalClientsConfigManagerFactory
					.make(ics);

			// The named object must be an IExternalClientsConfigItem, or ClassCastException goes
			// to processException before save runs.
			we.save((IExternalClientsConfigItem) dispatcher
					.getRequiredObject());

			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Save");
		}

		return null;
	}

	/**
	 * Deletes the item with the specified ID out of opentable.
	 * 
	 * @param ics
	 *            the CAS interface
	 * @param argList
	 *            The list of arguments defined for the CSEElement
	 * @return The string value to be filled into the calling CSEElement
	 */
	public static String Delete(ICS ics, FTValList argList) {
		ExternalClientsConfigManagerDispatcher dispatcher = new ExternalClientsConfigManagerDispatcher(
				ics, argList);
		try {
			IExternalClientsConfigManager we = ExternalClientsConfigManagerFactory
					.make(ics);

			// Delete works from the ID alone; no item object is needed.
			we.delete(dispatcher.getRequiredString(ID));

			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Delete");
		}

		return null;
	}

	/**
	 * Gathers the OpenTable for ACL SiteEntries, and creates config items
	 * which are stored in the specified list. For each SiteEntry matching the
	 * criteria, a configItem is ceated with the contents populated. The list
	 * is restricted to the client given by 'CLIENTID'. If the optional argument
	 * 'SUBTYPE' is specified, only clients of this type are considered.
	 * 
	 * @param ics
	 *            the CAS interface
	 * @param argList
	 *            The list of arguments defined for the CSEElement. <table
	 *            border="1">
	 *            <thead>
	 *            <tr>
	 *            <td>
	 *            <b>arg</b>
	 *            </td>
	 *            <td>ACTION</td>
	 *            </tr>
	 *            </thead>
	 *            <tbody>
	 *            <tr>
	 *            <td>
	 *            <b>desc</b>
	 *            </td>
	 *            <td>Action to filter by</td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <b>required</b>
	 *            </td>
	 *            <td>no</td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <b>type</b>
	 *            </td>
	 *            <td>String</td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <tr>
	 *            <td>
	 *            <b>arg</b>
	 *            </td>
	 *            <td>VALUE</td>
	 *            </tr>
	 *            </thead>
	 *            <tbody>
	 *            <tr>
	 *            <td>
	 *            <b>desc</b>
	 *            </td>
	 *            <td>Value to filter by</td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <b>required</b>
	 *            </td>
	 *            <td>no</td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <b>type</b>
	 *            </td>
	 *            <td>String</td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <b>arg</b>
	 *            </td>
	 *            <td>NOTVALUE</td>
	 *            </tr>
	 *            </thead>
	 *            <tbody>
	 *            <tr>
	 *            <td>
	 *            <b>desc</b>
	 *            </td>
	 *            <td>Inverted value to filter by</td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <b>required</b>
	 *            </td>
	 *            <td>no</td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <b>type</b>
	 *            </td>
	 *            <td>String</td>
	 *            </tr>
	 *            <tr>
	 *            <tr>
	 *            <td>
	 *            <b>arg</b>
	 *            </td>
	 *            <td>PROPERTY</td>
	 *            </tr>
	 *            </thead>
	 *            <tbody>
	 *            <tr>
	 *            <td>
	 *            <b>desc</b>
	 *            </td>
	 *            <td>property to filter by.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <b>required</b>
	 *            </td>
	 *            <td>no</td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <b>type</b>
	 *            </td>
	 *            <td>String</td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <b>arg</b>
	 *            </td>
	 *            <td>CLIENTID</td>
	 *            </tr>
	 *            </thead>
	 *            <tbody>
	 *            <tr>
	 *            <td>
	 *            <b>desc</b>
	 *            </td>
	 *            <td>client id to filter by</td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <b>required</b>
	 *            </td>
	 *            <td>yes</td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <b>type</b>
	 *            </td>
	 *            <td>String</td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <b>arg</b>
	 *            </td>
	 *            <td>SUBTYPE</td>
	 *            </tr>
	 *            </thead>
	 *            <tbody>
	 *            <tr>
	 *            <td>
	 *            <b>desc</b>
	 *            </td>
	 *            <td>subtype to filter by.</td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <b>required</b>
	 *            </td>
	 *            <td>no</td>
	 *            </tr>
	 *            <tr>
	 *            <td>
	 *            <b>type</b>
	 *            </td>
	 *            <td>String</td>
	 *            </tr>
	 *            </tbody>
	 *            </table>
	 */
	public static String GetItemList(ICS ics, FTValList argList) {
		ExternalClientsConfigManagerDispatcher dispatcher = new ExternalClientsConfigManagerDispatcher(
				ics, argList);

		try {
			IExternalClientsConfigManager we = ExternalClientsConfigManagerFactory
					.make(ics);

			// CLIENTID is required. The five optional filters are passed through unchecked in the
			// order SUBTYPE, PROPERTY, ACTION, VALUE, NOTVALUE, so their positions must match
			// getItemList.
			dispatcher.setList(we.getItemList(dispatcher
					.getRequiredString(CLIENTID),
					dispatcher.getOptionalString(SUBTYPE), dispatcher
							.getOptionalString(PROPERTY),
					dispatcher.getOptionalString(ACTION), dispatcher
							.getOptionalString(VALUE), dispatcher
							.getOptionalString(NOTVALUE)));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetItemList");
		}

		return null;
	}
}
