package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.xcelerate.interfaces.ISaveSearch;
import com.zalralix.xcelerate.interfaces.ISaveSearchManager;
import com.zalralix.xcelerate.interfaces.SaveSearchManagerFactory;
import com.zalralix.xcelerate.publish.MirrorQueue;

/**
 * Command layer for save search management. Each method gets a fresh ISaveSearchManager from
 * SaveSearchManagerFactory and clears the error number only after the whole operation succeeds.
 */
public class SaveSearchManagerDispatcher extends BaseDispatcher
{

	public SaveSearchManagerDispatcher() {
		super();
	}

	/**
	 * @param ics
	 * @param argList
	 */
	public SaveSearchManagerDispatcher(ICS ics, FTValList argList) {
		super(ics, argList);

	}

	/**
	 * Argument names read by the commands below.
	 */
	protected static final String ACLLIST = "ACLLIST";

	protected static final String ID = "ID";
	protected static final String PUBID = "PUBID";
	protected static final String SUSERNAME = "susername";
	protected static final String SSITE = "ssite";
	protected static final String SASSETTYPE = "sassettype";
	protected static final String SACL = "sacl";
	protected static final String SLISTVAR = "LISTVARNAME";
	protected static final String MIRRORQUEUE = "MIRRORQUEUE";
	protected static final String SESSIONID = "SESSIONID";

	/**
	 * install the save search tables with the given acl list.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String Install(ICS ics, FTValList argList)
	{

		SaveSearchManagerDispatcher dispatcher =
			new SaveSearchManagerDispatcher(ics, argList);

		try
		{
			// The manager is made before any argument is read, so a factory failure is reported
			// even when arguments are missing.
			ISaveSearchManager we =
				SaveSearchManagerFactory.make(ics);
			String sAclList = dispatcher.getRequiredString(ACLLIST);
			we.install(sAclList);
			ics.ClearErrno();
		} catch (Exception e)
		{
			dispatcher.processException(e, "Install");
		}
		return null;
	}

	/**
	 * deinstall the save search tables.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String Deinstall(ICS ics, FTValList argList)
	{

		SaveSearchManagerDispatcher dispatcher =
			new SaveSearchManagerDispatcher(ics, argList);

		try
		{
			ISaveSearchManager we =
				SaveSearchManagerFactory.make(ics);
			we.deinstall();
			ics.ClearErrno();
		} catch (Exception e)
		{
			dispatcher.processException(e, "DeInstall");
		}
		return null;
	}

	/**
	 * create a new save search and store it in the named object variable.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String Create(ICS ics, FTValList argList)
	{

		SaveSearchManagerDispatcher dispatcher =
			new SaveSearchManagerDispatcher(ics, argList);

		try
		{
			ISaveSearchManager we =
				SaveSearchManagerFactory.make(ics);

			// OBJVARNAME is read before create() runs, because Java evaluates arguments left to
			// right. A missing name therefore stops the call before a save search is created.
			ics.SetObj(
				dispatcher.getRequiredString("OBJVARNAME"),
				we.create());
			ics.ClearErrno();
		} catch (Exception e)
		{
			dispatcher.processException(e, "Create");
		}
		return null;
	}

	/**
	 * load a save search by id, or by name when no id is given.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String Load(ICS ics, FTValList argList)
	{

		SaveSearchManagerDispatcher dispatcher =
			new SaveSearchManagerDispatcher(ics, argList);

		try
		{
			ISaveSearchManager we =
				SaveSearchManagerFactory.make(ics);
			String id = dispatcher.getOptionalString(ID);
			String objName = dispatcher.getRequiredString("OBJVARNAME");
			// ID takes precedence. NAME is read, and required, only when ID is absent.
			if (id != null)
			{
				ics.SetObj(objName, we.loadID(id));
			} else
			{
				ics.SetObj(
					objName,
					we.loadName(dispatcher.getRequiredString("NAME")));
			}
			ics.ClearErrno();
		} catch (Exception e)
		{
			dispatcher.processException(e, "Load");
		}
		return null;
	}

	/**
	 * save the given save search object.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String Save(ICS ics, FTValList argList)
	{

		SaveSearchManagerDispatcher dispatcher =
			new SaveSearchManagerDispatcher(ics, argList);

		try
		{
			ISaveSearchManager we =
				SaveSearchManagerFactory.make(ics);
			// The object under OBJECT must implement ISaveSearch or the cast throws. This method
			// clears the error number after the save.
			we.save(
				(ISaveSearch) dispatcher.getRequiredObject("OBJECT"));
			ics.ClearErrno();
		} catch (Exception e)
		{
			dispatcher.processException(e, "Save");
		}
		return null;
	}

	/**
	 * delete the save search with the given id.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String Delete(ICS ics, FTValList argList)
	{

		SaveSearchManagerDispatcher dispatcher =
			new SaveSearchManagerDispatcher(ics, argList);

		try
		{
			ISaveSearchManager we =
				SaveSearchManagerFactory.make(ics);
			we.delete(dispatcher.getRequiredString(ID));
			ics.ClearErrno();
		} catch (Exception e)
		{
			dispatcher.processException(e, "Delete");
		}
		return null;
	}

	/**
	 * list the save searches matching user name, site, asset type and acl.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String GetCriteria(ICS ics, FTValList argList)
	{

		SaveSearchManagerDispatcher dispatcher =
			new SaveSearchManagerDispatcher(ics, argList);

		try
		{
			ISaveSearchManager we =
				SaveSearchManagerFactory.make(ics);

			// Every filter is optional, and an absent one reaches getCriteria as null. The read
			// order differs from the call order: getCriteria takes user name, site, asset type,
			// then acl.
			String sUserName = dispatcher.getOptionalString(SUSERNAME);
			// SSITE is read as a Long, so the site filter is numeric.
			Long sSite = dispatcher.getOptionalLong(SSITE);
			String sAcl = dispatcher.getOptionalString(SACL);
			String sAssetType = dispatcher.getOptionalString(SASSETTYPE);
			dispatcher.getOptionalString(SLISTVAR);

			IList CritList;
			CritList =
				we.getCriteria(sUserName, sSite, sAssetType, sAcl);
			// The matches are returned through the dispatcher's list output.
			dispatcher.setList(CritList);
			ics.ClearErrno();
		} catch (Exception e)
		{
			dispatcher.processException(e, "GetCriteria");
		}
		return null;
	}

	/**
	 * list all save searches, optionally for one publication.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String GetAll(ICS ics, FTValList argList)
	{

		SaveSearchManagerDispatcher dispatcher =
			new SaveSearchManagerDispatcher(ics, argList);

		try
		{
			ISaveSearchManager we =
				SaveSearchManagerFactory.make(ics);
			dispatcher.setList(
				we.getAll(dispatcher.getOptionalLong(PUBID)));
			ics.ClearErrno();
		} catch (Exception e)
		{
			dispatcher.processException(e, "GetAll");
		}
		return null;
	}

	/**
	 * mirror the given save searches to the mirror queue.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String Publish(ICS ics, FTValList argList)
	{

		SaveSearchManagerDispatcher dispatcher =
			new SaveSearchManagerDispatcher(ics, argList);

		try
		{
			ISaveSearchManager we =
				SaveSearchManagerFactory.make(ics);
			// The ids come from the default string-array argument, and MIRRORQUEUE must hold a
			// MirrorQueue instance or the cast throws.
			we.mirrorObjects(
				dispatcher.getRequiredStringArray(),
				(MirrorQueue) dispatcher.getRequiredObject(MIRRORQUEUE));
			ics.ClearErrno();
		} catch (Exception e)
		{
			dispatcher.processException(e, "Publish");
		}
		return null;
	}

	/**
	 * save the mirrored save searches of the given session.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String SaveObjects(ICS ics, FTValList argList)
	{

		SaveSearchManagerDispatcher dispatcher =
			new SaveSearchManagerDispatcher(ics, argList);

		try
		{
			ISaveSearchManager we =
				SaveSearchManagerFactory.make(ics);
			// Only the mirrored objects of the given SESSIONID are saved.
			we.saveMirroredObjects(
				dispatcher.getRequiredString(SESSIONID));
			ics.ClearErrno();
		} catch (Exception e)
		{
			dispatcher.processException(e, "SaveObjects");
		}
		return null;
	}

}
