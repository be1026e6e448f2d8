package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISaveSearch;
import com.zalralix.xcelerate.interfaces.ISiteList;

/**
 * 
 *         <p>
 * 
 *         This is the layer between the taglib/ct interface and the
 *         implementation code for save searches. Each method reads its
 *         arguments, calls the SaveSearch instance object and clears the
 *         error number on success.
 */
public class SaveSearchDispatcher extends BaseDispatcher
{

	/**
	 * @param ics
	 * @param argList
	 */

	public SaveSearchDispatcher(ICS ics, FTValList argList) {
		// Every command method builds a new dispatcher from this call's arguments, so no state is
		// shared between calls.
		super(ics, argList);
	}

	/**
	 * trivial constructor
	 */
	public SaveSearchDispatcher() {
	}

	/**
	 * Argument name under which GetValue and SetValue receive the name of the value to read or
	 * write.
	 */
	public static final String VALUENAME = "valuename";
	/**
	 * Optional argument name for the exclude string passed to readVariables.
	 */
	public static final String EXCLUDESTR = "excludestr";
	/**
	 * Argument name that ReadVariables reads as a required string; the value it reads is not used
	 * afterwards.
	 */
	public static final String NAME = "NAME";

	/**
	 * scatter the fields of the SaveSearch object using the prefix.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String Scatter(ICS ics, FTValList argList) {
		// Each command follows the same order: build the dispatcher, cast the instance object to
		// ISaveSearch, read arguments, call the SaveSearch, then clear the error number. An
		// exception at any step skips ClearErrno and goes to processException, tagged with the
		// command name.
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			// The cast comes first, so a wrong instance object fails with ClassCastException
			// before any argument is read.
			ISaveSearch ssinst = (ISaveSearch) dispatcher.getInstanceObject();
			String sPrefix = dispatcher.getRequiredString("PREFIX");
			ssinst.scatter(ics, sPrefix);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Scatter");
		}
		// Every command returns null; results reach the caller only through variables, objects or
		// lists that the command sets.
		return null;
	}

	/**
	 * gather the fields of the SaveSearch object using the prefix.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String Gather(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String sPrefix = dispatcher.getRequiredString("PREFIX");
			ws.gather(ics, sPrefix);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Gather");
		}
		return null;
	}

	/**
	 * set the fields of the SaveSearch to values read from variables.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String SetVariables(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			dispatcher.getRequiredString();
			// The same SaveSearch is passed both as the target and as the argument, so it is
			// filled from its own settings.
			ws.setvariables(ics, ws);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetVariables");
		}
		return null;
	}

	/**
	 * reads the required list argument; the SaveSearch is not changed.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String Set(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			dispatcher.getRequiredList();
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetVariables");
		}
		return null;
	}

	/**
	 * reads the required string argument; nothing is returned.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String Get(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			dispatcher.getRequiredString();
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetVariables");
		}
		return null;
	}

	/**
	 * get the value named by the paramater.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String GetValue(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);

		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String valuename = dispatcher.getRequiredString(VALUENAME);
			// The value is fetched before VARNAME is read. If VARNAME is absent, getValue has
			// already run but no variable is set.
			String value = ws.getValue(valuename);
			String varname = dispatcher.getRequiredString("VARNAME");
			ws.setVar(ics, varname, value);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetValue");
		}
		return null;
	}

	/**
	 * set the user name which own's this SaveSearch.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String SetUserName(ICS ics, FTValList argList) {
		// Differs from setUserName below only in the case of its name and the tag passed to
		// processException. Both forward the default string argument to ISaveSearch.setUserName,
		// so either command name gives the same result.
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String value = dispatcher.getRequiredString();
			ws.setUserName(value);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetUserName");
		}
		return null;
	}

	/**
	 * set the acl for this SaveSearch.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String SetAcl(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String value = dispatcher.getRequiredString();
			ws.setAcl(value);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetAcl");
		}
		return null;
	}

	/**
	 * set the user name which own's this SaveSearch.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String setUserName(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String sName = dispatcher.getRequiredString();
			ws.setUserName(sName);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "setUserName");
		}
		return null;

	}

	/**
	 * set the url crit str to save.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String setURLCritSTR(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String sName = dispatcher.getRequiredString();
			// The second argument is always the literal "url_file" and is never taken from the
			// argument list.
			String url_file = "url_file";
			ws.seturlCritSTR(sName, url_file);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "setURLCritSTR");
		}
		return null;

	}

	/**
	 * set the asset type for this SaveSearch.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String setAssetType(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String sName = dispatcher.getRequiredString();
			ws.setAssetType(sName);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "setAssetType");
		}
		return null;

	}

	/**
	 * set the crit name for this SaveSearch.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String setCritName(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String sName = dispatcher.getRequiredString();
			ws.setcritName(sName);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "setCritName");
		}
		return null;

	}

	/**
	 * set the frontpage for going with this SaveSearch.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String setFrontPage(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String sName = dispatcher.getRequiredString();
			ws.setfrontPage(sName);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "setFrontPage");
		}
		return null;

	}

	/**
	 * set the PostPage for going with this SaveSearch.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String setPostPage(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String sName = dispatcher.getRequiredString();
			ws.setpostPage(sName);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "setPostPage");
		}
		return null;

	}

	/**
	 * get the user name which own's this SaveSearch.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String GetUserName(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);

		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String varname = dispatcher.getRequiredString("VARNAME");
			String value = ws.getUserName();
			ws.setVar(ics, varname, value);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetUserName");
		}
		return null;

	}

	/**
	 * get the url crit str and its file variant for this SaveSearch.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String GetUrlCritSTR(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String varname = dispatcher.getRequiredString("VARNAME");
			String value = ws.geturlCritSTR();
			// Two variables are written from one VARNAME. For example, VARNAME "crit" sets
			// "crit_file" to the file variant and "crit" to the main string.
			String url_file = "_file";
			// The file variant is written first. If the second setVar throws, only the "_file"
			// variable has been set.
			ws.setVar(ics, varname + url_file, ws.geturlCritSTR_file());
			ws.setVar(ics, varname, value);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetUrlCritStr");
		}
		return null;

	}

	/**
	 * get the url crit str file for this SaveSearch.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String GetUrlCritSTR_file(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);

		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String varname = dispatcher.getRequiredString("VARNAME");
			String value = ws.geturlCritSTR_file();
			ws.setVar(ics, varname, value);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetUrlCritSTR_file");
		}
		return null;

	}

	/**
	 * get Asset Type for this SaveSearch.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String GetAssetType(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);

		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String varname = dispatcher.getRequiredString("VARNAME");
			String value = ws.getAssetType();
			ws.setVar(ics, varname, value);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetASsetType");
		}
		return null;

	}

	/**
	 * get Crit name for this SaveSearch.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String GetCritName(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);

		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String varname = dispatcher.getRequiredString("VARNAME");
			String value = ws.getCritName();
			ws.setVar(ics, varname, value);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetCritName");
		}
		return null;

	}

	/**
	 * get postpage for this SaveSearch.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String GetPostPage(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);

		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String varname = dispatcher.getRequiredString("VARNAME");
			String value = ws.getpostPage();
			ws.setVar(ics, varname, value);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetPostPage");
		}
		return null;

	}

	/**
	 * get frontpage for this SaveSearch.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String GetFrontPage(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);

		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String varname = dispatcher.getRequiredString("VARNAME");
			String value = ws.getfrontPage();
			ws.setVar(ics, varname, value);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetFrontPage");
		}
		return null;
	}

	/**
	 * get acl for this SaveSearch.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String GetAcl(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);

		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String varname = dispatcher.getRequiredString("VARNAME");
			String value = ws.getacl();
			ws.setVar(ics, varname, value);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetAcl");
		}
		return null;

	}

	/**
	 * get ID string for this SaveSearch.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String GetID(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			String varname = dispatcher.getRequiredString("VARNAME");
			String value = ws.getID();
			ws.setVar(ics, varname, value);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetID");
		}
		return null;

	}

	/**
	 * read variables from the request into this object.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String ReadVariables(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);

		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			dispatcher.getRequiredString(NAME);
			// VARNAME is optional here, unlike in the Get commands, so null can be passed to
			// readVariables.
			String varname = dispatcher.getOptionalString("VARNAME");
			String excludestr = "";
			// This replaces the initial value unconditionally, so readVariables always gets
			// whatever getOptionalString returns, which may be null.
			excludestr = dispatcher.getOptionalString(EXCLUDESTR);
			ws.readVariables(ics, varname, excludestr, ws);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "ReadVariables");
		}
		return null;
	}

	/**
	 * set the value named by the paramater.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String SetValue(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);

		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			// VALUENAME names the field, and the default string argument supplies its new value.
			String valuename = dispatcher.getRequiredString(VALUENAME);
			String value = dispatcher.getRequiredString();
			ws.setValue(ics, valuename, value);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetValue");
		}
		return null;
	}

	/**
	 * return this SaveSearch's string representation.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String ToString(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);

		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			// The string form is built before VARNAME is read, so a missing VARNAME still costs
			// one getAsString call.
			String rval = ws.getAsString();
			String varname = dispatcher.getRequiredString("VARNAME");
			ws.tostring(ics, varname, rval);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "ToString");
		}
		return null;
	}

	/**
	 * read in this SaveSearch's string representation.
	 * 
	 * @param ics
	 * @param argList
	 * @return null
	 */
	public static String FromString(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);

		try {
			ISaveSearch stringRep = (ISaveSearch) dispatcher.getInstanceObject();
			// The whole state is taken from the default string argument. This is the counterpart
			// of ToString, which writes getAsString into a variable.
			String fstring = dispatcher.getRequiredString();
			stringRep.setFromString(ics, fstring);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "FromString");
		}
		return null;
	}

	/**
	 * set the Roles for this Save Search.
	 */
	public static String SetRoles(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			// The required object must implement IRoleList. Any other type throws
			// ClassCastException, which is reported as SetRoles.
			IRoleList roleList = (IRoleList) dispatcher.getRequiredObject();
			ws.setRoles(roleList);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetRoles");
		}
		return null;
	}

	/**
	 * get the Roles for this Save Search.
	 */
	public static String GetRoles(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			IRoleList roleList = ws.getRoles();
			// The role list is handed back through the dispatcher's object output rather than a
			// named variable.
			dispatcher.setObject(roleList);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetRoles");
		}
		return null;
	}

	/**
	 * set the Sites for this Save Search.
	 */
	public static String SetSites(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			// The required object must implement ISiteList. Any other type throws
			// ClassCastException, which is reported as SetSites.
			ISiteList siteList = (ISiteList) dispatcher.getRequiredObject();
			ws.setSites(siteList);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetSites");
		}
		return null;
	}

	/**
	 * get the Sites for this Save Search.
	 */
	public static String GetSites(ICS ics, FTValList argList) {
		SaveSearchDispatcher dispatcher = new SaveSearchDispatcher(ics, argList);
		try {
			ISaveSearch ws = (ISaveSearch) dispatcher.getInstanceObject();
			ISiteList siteList = ws.getSites();
			dispatcher.setObject(siteList);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetSites");
		}
		return null;
	}
}
