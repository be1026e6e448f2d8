package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.RA.ClientSeed;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.util.BasicProperties;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.common.InspectTokenizer;
import com.zalralix.xcelerate.externalclients.ExternalClientsConfigManager;
import com.zalralix.xcelerate.externalclients.ExternalClientsManager;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * RAEBaseSeed class is the base class of the RAE seed classes, holding shared
 * constants and argument helpers.
 * 
 */
public class RAEBaseSeed extends ClientSeed {

	/**
	 * Name of this seed
	 */
	protected static final String SEEDNAME = "RAEBaseSeed";

	/**
	 * Name of the ACTNCOMMENT field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_ACTNCOMMENT = "ACTNCOMMENT";

	/**
	 * Name of the ASGNTCOMMENT field in the command argument list.
	 */
	protected static final String SEEDINPUT_ASGNTCOMMENT = "ASGNTCOMMENT";

	/**
	 * Name of the ASSETID field in the command argument list.
	 */
	protected static final String SEEDINPUT_ASSETID = "ASSETID";

	/**
	 * Name of the ASSETNAME field in the command argument list.
	 */
	protected static final String SEEDINPUT_ASSETNAME = "ASSETNAME";

	/**
	 * Name of the ASSETTYPE field in the command argument list.
	 */
	protected static final String SEEDINPUT_ASSETTYPE = "ASSETTYPE";

	/**
	 * Name of the ASSIGNMENTID field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_ASSIGNMENTID = "ASSIGNMENTID";

	/**
	 * Name of the BYASSET field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_BYASSET = "BYASSET";

	/**
	 * Name of the CHILD field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_CHILD = "CHILD";

	/**
	 * Name of the CHILDID field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_CHILDID = "CHILDID";

	/**
	 * Name of the CHILDTYPE field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_CHILDTYPE = "CHILDTYPE";

	/**
	 * Name of the CLIENTAPP field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_CLIENTAPP = "CLIENTAPP";

	/**
	 * list variable containing the column names.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_COLNAMES = "COLNAMES";

	/**
	 * Name of the COMMENT field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_COMMENT = "COMMENT";

	/**
	 * Name of the DEADLINE field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_DEADLINE = "DEADLINE";

	/**
	 * Name of the EXCLUDEFLAG field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_EXCLUDEFLAG = "EXCLUDEFLAG";

	/**
	 * Name of the FIELDLIST field in the command argument list; its value is
	 * the name of a list variable.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_FIELDLIST = "FIELDLIST";

	/**
	 * Name of the FUNCTIONNAME field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_FUNCTIONNAME = "FUNCTIONNAME";

	/**
	 * Name of the FUNCTIONNAMES field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_FUNCTIONNAMES = "FUNCTIONNAMES";

	/**
	 * Name of the GROUPID field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_GROUPID = "GROUPID";

	/**
	 * Name of the KEEPCHECKEDOUT field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_KEEPCHECKEDOUT = "KEEPCHECKEDOUT";

	/**
	 * Name of the LIMIT field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_LIMIT = "LIMIT";

	/**
	 * Name of the LIST field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_LIST = "LIST";

	/**
	 * Name of the LISTVARNAME field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_LISTVARNAME = "LISTVARNAME";

	/**
	 * Name of the MAXCOUNT field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_MAXCOUNT = "MAXCOUNT";

	/**
	 * Name of the MUSTBEASSIGNED field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_MUSTBEASSIGNED = "MUSTBEASSIGNED";

	/**
	 * Name of the OBJECTID field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_OBJECTID = "OBJECTID";

	/**
	 * Name of the PROCESSID field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_PROCESSID = "PROCESSID";

	/**
	 * Name of the REVERT field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_REVERT = "REVERT";

	/**
	 * Name of the SITEID field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_SITEID = "SITEID";

	/**
	 * This variable defines the name of the SUBTYPE field in the command
	 * arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_SUBTYPE = "SUBTYPE";

	/**
	 * Name of the TYPE field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_TYPE = "TYPE";

	/**
	 * Name of the VALUE field in the command argument list.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_VALUE = "VALUE";

	/**
	 * This variable defines the name of the SHOWHISTORY field in the command
	 * arguments.
	 */
	protected static final String SEEDINPUT_SHOWHISTORY = "SHOWHISTORY";

	/**
	 * This variable defines the name of the TARGET field in the command
	 * arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_TARGET = "TARGET";

	/**
	 * This variable defines the name of the SERVERURL field in the command
	 * arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_SERVERURL = "SERVERURL";

	/**
	 * This variable defines the name of the USERNAME field in the command
	 * arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_USERNAME = "USERNAME";

	/**
	 * This variable defines the name of the PASSWORD field in the command
	 * arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_PASSWORD = "PASSWORD";

	/**
	 * This variable defines the name of the PACKEDARGS field in the command
	 * arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_PACKEDARGS = "PACKEDARGS";

	/**
	 * This variable defines the name of the DELEGATEEUSERID field in the
	 * command arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_DELEGATEEUSERID = "DELEGATEEUSERID";

	/**
	 * This variable defines the name of the NEXTSTEPID field in the command
	 * arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_NEXTSTEPID = "NEXTSTEPID";

	/**
	 * This variable defines the name of the Assignee total field in the command
	 * arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_ASSIGNEETOTAL = "ASSIGNEETOTAL";

	/**
	 * This variable defines the name of the Assignee role name field in the
	 * command arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_ASSIGNEEROLENAME = "ASSIGNEEROLENAME";

	/**
	 * This variable defines the name of the Assignee user id field in the
	 * command arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_ASSIGNEEUSERID = "ASSIGNEEUSERID";

	/**
	 * This variable defines the name of the participant total field in the
	 * command arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_PARTICIPANTTOTAL = "PARTICIPANTTOTAL";

	/**
	 * This variable defines the name of the participant rol ename field in the
	 * command arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_PARTICIPANTROLENAME = "PARTICIPANTROLENAME";

	/**
	 * This variable defines the name of the Participant user id field in the
	 * command arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_PARTICIPANTUSERID = "PARTICIPANTUSERID";

	/**
	 * This variable defines the name of the PROCESSDEADLINE field in the
	 * command arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_PROCESSDEADLINE = "PROCESSDEADLINE";

	/**
	 * This variable defines the name of the SMENUITEMID field in the command
	 * arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_SMENUITEMID = "SMENUITEMID";

	/**
	 * This variable defines the name of the PAGENO field in the command
	 * arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_PAGENO = "PAGENO";

	/**
	 * This variable defines the name of the CACLULATEPAGES field in the command
	 * arguments.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_CACLULATEPAGES = "CACLULATEPAGES";

	/**
	 * This variable defines the field containing the blob ID.
	 * 
	 * 
	 */
	protected static final String SEEDINPUT_BLOBID = "BLOBID";

	/**
	 * TRUE if this asset type tracks revisions. Flag. This is the name of the
	 * entry in the data returned which indicates if this asset type tracks
	 * revisions
	 * 
	 * 
	 */
	protected static final String SEEDOUTPUTPARAM_REVISIONTRACKED = "RevisionTracked";

	/**
	 * The Version number. This is the name of the entry in the data returned
	 * for the revision number.
	 * 
	 * 
	 */
	protected static final String SEEDOUTPUTPARAM_RTVERSION = "versionnum";

	/**
	 * The Creation date of this version. This is the name of the entry in the
	 * data returned for the version date.
	 * 
	 * 
	 */
	protected static final String SEEDOUTPUTPARAM_RTVERSIONDATE = "versiondate";

	/**
	 * The Creating user ID. This is the name of the entry in the data returned
	 * for the version creator.
	 * 
	 * 
	 */
	protected static final String SEEDOUTPUTPARAM_RTVERSIONCREATOR = "createdby";

	/**
	 * Name of the parameter which holds the locker user info in returned
	 * version data.
	 * 
	 * 
	 */
	protected static final String SEEDOUTPUTPARAM_RTVERSIONLOCKER = "lockedby";

	/**
	 * The preview URL. This is the name of the entry in the data returned the
	 * preview URL value.
	 * 
	 * 
	 */
	protected static final String SEEDOUTPUTPARAM_PREVIEWURL = "previewurl";

	/**
	 * The Function Name. This is the name of the entry in the data returned the
	 * function name value.
	 * 
	 * 
	 */
	protected static final String SEEDOUTPUTPARAM_FUNCTIONNAME = "functionname";

	/**
	 * The Privilege grant. This is the name of the entry in the data returned
	 * for the user privilege grant.
	 * 
	 * 
	 */
	protected static final String SEEDOUTPUTPARAM_PRIVGRANT = "grant";

	/**
	 * The Privilege reason. This is the name of the entry in the data returned
	 * the user privilege reason.
	 * 
	 * 
	 */
	protected static final String SEEDOUTPUTPARAM_PRIVREASON = "reason";

	/**
	 * Stores the constant "FIELD"
	 */
	protected static final String field = "FIELD";

	/**
	 * Stores the constant "LOCALE"
	 */
	protected static final String locale = "LOCALE";

	/**
	 * Stores the constant "NAME"
	 */
	protected static final String NAME = "NAME";

	/**
	 * Stores the constant "id"
	 */
	protected static final String id = "id";

	/**
	 * Stores the constant "username"
	 */
	protected static final String USERNAME = "username";

	/**
	 * Stores the message to which true or false to be appended if user has site
	 * privileges
	 * 
	 * 
	 */
	protected static final String SITEPRIVS = " Has Site Privileges : ";

	/**
	 * Stores the constant "true"
	 */
	protected static final String TRUE = "true";

	/**
	 * Stores the constant "false"
	 */
	protected static final String FALSE = "false";

	/**
	 * Stores the message to which the error number will be appended
	 * 
	 * 
	 */
	protected String ERRNO = " Error no: ";

	/**
	 * Stores the error message to which the method name will be appended
	 * 
	 * 
	 */
	protected String ERRMESG = " Error in ";

	/**
	 * Stores the exception message to which method name will be appended
	 * 
	 * 
	 */
	protected String EXCPMESG = " Exception in ";

	/**
	 * Constant for setting the property call to Cs
	 */
	protected static final String CL_ASSET_PROPERTY = "property";

	/**
	 * Constant for setting the value call to Cs
	 */
	protected static final String CL_ASSET_VALUE = "value";

	/**
	 * Constant for setting the action call to Cs
	 */
	protected static final String CL_ASSET_ACTION = "action";

	/**
	 * Constant for setting the enable call to Cs
	 */
	protected static final String ENABLE = "enable";

	/**
	 * Constant to hold name of assettype list variable for external clients
	 */
	protected static final String ASSETTYPELIST = "assetTypeList";

	/**
	 * Stores the constant "assettype"
	 */
	protected static final String ASSETTYPE = "assettype";

	/**
	 * Constant to hold required field
	 */
	protected static final String REQUIRED = "required";

	/**
	 * Constant to hold readonly field
	 */
	protected static final String READONLY = "readonly";

	/**
	 * This variable defines the name of the SEARCH STATE field in the command
	 * arguments.
	 * 
	 * 
	 */
	protected static final String SEARCHSTATE = "SEARCHSTATE";

	/**
	 * This variable defines the name of the BUCKET field in the command
	 * arguments.
	 * 
	 * 
	 */

	protected static final String BUCKET = "BUCKET";

	/**
	 * This variable defines the name of the ATTRIBUTE field in the command
	 * arguments.
	 * 
	 * 
	 */
	protected static final String ATTRIBUTE = "ATTRIBUTE";

	/**
	 * This variable defines the name of the TYPENAME field in the command
	 * arguments.
	 * 
	 * 
	 */
	protected static final String TYPENAME = "TYPENAME";

	/**
	 * This variable defines the name of the IMMEDIATEONLY field in the command
	 * arguments.
	 * 
	 * 
	 */
	protected static final String IMMEDIATEONLY = "IMMEDIATEONLY";

	/**
	 * This variable defines the name of the CASEINSENSITIVE field in the
	 * command arguments.
	 * 
	 * 
	 */
	protected static final String CASEINSENSITIVE = "CASEINSENSITIVE";

	/**
	 * This variable defines the name of the OP field in the command arguments.
	 */
	protected static final String OP = "OP";

	/**
	 * This variable defines the name of the LOWER field in the command
	 * arguments.
	 */
	protected static final String LOWER = "LOWER";

	/**
	 * This variable defines the name of the LOWEREQUAL field in the command
	 * arguments.
	 */
	protected static final String LOWEREQUAL = "LOWEREQUAL";

	/**
	 * This variable defines the name of the UPPER field in the command
	 * arguments.
	 */
	protected static final String UPPER = "UPPER";

	/**
	 * This variable defines the name of the UPPEREQUAL field in the command
	 * arguments.
	 */
	protected static final String UPPEREQUAL = "UPPEREQUAL";

	/**
	 * This variable defines the name of the CONFIDENCE field in the command
	 * arguments.
	 */
	protected static final String CONFIDENCE = "CONFIDENCE";

	/**
	 * This variable defines the name of the PARSER field in the command
	 * arguments.
	 */
	protected static final String PARSER = "PARSER";

	/**
	 * This variable defines the name of the nested constraint.
	 * 
	 * 
	 */
	protected static final String NESTEDCONSTRAINT = "nestedConstraint";

	/**
	 * This variable defines the name of the like constraint.
	 */
	protected static final String LIKECONSTRAINT = "likeConstraint";

	/**
	 * This variable defines the name of the rich text constraint.
	 * 
	 * 
	 */

	protected static final String RICHTEXTCONSTRAINT = "richTextConstraint";

	/**
	 * This variable defines the name of the range constraint.
	 * 
	 * 
	 */
	protected static final String RANGECONSTRAINT = "rangeConstraint";

	/**
	 * This variable defines the name of the standard constraint.
	 * 
	 * 
	 */
	protected static final String STANDARDCONSTRAINT = "standardConstraint";

	/**
	 * This variable defines the name of the MAXCOUNT field in the command
	 * arguments.
	 * 
	 * 
	 */
	protected static final String maxcount = "MAXCOUNT";

	/**
	 * This is the value translation of an empty subtype
	 * 
	 * 
	 */
	protected static final String EMPTY_SUBTYPE_TRANSLATION = "No Subtype";

	/**
	 * This is the value of an empty subtype
	 * 
	 * 
	 */
	protected static final String EMPTY_SUBTYPE = "";

	/**
	 * Defines comma as a deliminator
	 * 
	 * 
	 */
	protected static final String COMMA = ",";

	/**
	 * Define the function Delegate
	 * 
	 * 
	 */
	protected static final String FUNCTION_DELEGATE = "delegate";

	/**
	 * define the function Abstain from voting
	 * 
	 * 
	 */
	protected static final String FUNCTION_ABSTFRMVOTING = "abstainfromvoting";

	/**
	 * defines the ILLEGAL function
	 * 
	 * 
	 */
	protected static final String FUNCTION_ILLEGAL = "Function is Illegal";

	/**
	 * Define checked out asset
	 * 
	 * 
	 */
	protected static final String CHECKED_OUT = "Asset is checked out";

	/**
	 * ftStatusCode containing response parameters
	 * 
	 * 
	 */
	protected ftStatusCode raeCode = new ftStatusCode();

	/**
	 * ftStatusCode containing response parameters
	 * 
	 * 
	 */
	protected ftStatusCode spCode = new ftStatusCode();

	/**
	 * Delegates to the superclass implementation
	 * 
	 * @param vIn
	 * @param vOut
	 * @return String
	 */
	@Override
	public String Execute(FTValList vIn, FTValList vOut) {
		return super.Execute(vIn, vOut);
	}

	/**
	 * This method gets a required parameter as a simple text string. If the
	 * parameter is not supplied, it will throw an exception with a nice
	 * friendly message.
	 */

	protected static final String getRequiredString(FTValList vIn, String name) throws Exception {
		String string = vIn.getValString(name);
		// Only an absent argument is rejected. An empty string is returned as-is.
		if (string == null) {
			throw new Exception("Need a '" + name + "' field");
		}
		return string;
	}

	/**
	 * This method gets an optional parameter as a simple text string. If the
	 * parameter is not supplied, it returns null.
	 */

	protected static final String getOptionalString(FTValList vIn, String argName) {
		return vIn.getValString(argName);
	}

	/**
	 * This method gets an input parameter that is an object. The getRequired
	 * part indicates this argument must be specified.
	 */
	protected Object getObject(ICS ics, FTValList vIn) throws Exception {
		// The object name always comes from the argument named NAME, not from a name passed in by
		// the caller.
		String name = getRequiredString(vIn, "NAME");

		Object obj = ics.GetObj(name);
		if (obj == null) {
			throw new Exception("object lookup for " + name + " failed!");
		}

		return obj;
	}

	/**
	 * This method sets an output parameter that is an object.
	 */

	protected void setObject(ICS ics, FTValList vIn, Object obj) throws Exception {
		String name = getRequiredString(vIn, "NAME");

		// The object is stored under the name taken from the NAME argument, and any object already
		// stored under that name is replaced.
		ics.SetObj(name, obj);
	}

	/**
	 * This method gets a required parameter which is a list, if it does not
	 * exist, or is not a list then it returns an exception.
	 * 
	 * @param ics
	 *            app server
	 * @param vIn
	 *            input vallist
	 * @param lname
	 *            name of the list to be retrieved.
	 */

	protected static final IList getRequiredList(ICS ics, FTValList vIn, String lname) throws Exception {
		String listName = getRequiredString(vIn, lname);

		// The argument holds the name of a list. A missing argument and an unknown list name both
		// throw.
		IList existing = ics.GetList(listName);
		if (existing == null) {
			throw new Exception(listName + " is not a valid list");
		}
		return existing;
	}

	/**
	 * This method gets an optional parameter which is a list, if it does not
	 * exist then it returns null.
	 * 
	 * @param ics
	 *            app server
	 * @param vIn
	 *            input vallist
	 * @param lname
	 *            name of the parameter
	 */

	protected static final IList getOptionalList(ICS ics, FTValList vIn, String lname) throws Exception {
		String listName = vIn.getValString(lname);
		// An absent argument returns null, but a name given for a list that does not exist throws.
		if (listName == null) {
			return null;
		}

		IList existing = ics.GetList(vIn.getValString(lname));
		if (existing == null) {
			throw new Exception(lname + " is not a valid list");
		}

		return existing;
	}

	/**
	 * This method gets an optional parameter which is a generic object, null if
	 * not exist
	 */

	protected static final Object getOptionalObject(ICS ics, FTValList vIn, String objname) throws Exception {
		String objectName = vIn.getValString(objname);
		// An absent argument returns null, while a name that resolves to no object throws.
		if (objectName == null) {
			return null;
		}

		Object obj = ics.GetObj(objectName);

		if (obj == null) {
			throw new Exception(objectName + " is not a valid object");
		}

		return obj;

	}

	/**
	 * This method gets a required parameter which is a generic object.
	 */

	protected static final Object getRequiredObject(ICS ics, FTValList vIn, String objname) throws Exception {
		// Both the name argument and the object it names must exist.
		String objectName = getRequiredString(vIn, objname);

		Object obj = ics.GetObj(objectName);
		if (obj == null) {
			throw new Exception(objectName + " is not a valid object");
		}

		return obj;

	}

	/**
	 * This method gets an optional parameter which is an integer. Returns the
	 * default value if it is not set; throws if it cannot be parsed.
	 */

	protected static final int getOptionalInteger(FTValList vIn, String varName, int defaultValue) throws Exception {
		String intValue = vIn.getValString(varName);
		if (intValue == null) {

			return defaultValue;
		} else {
			// Only a missing argument yields the default. An empty or blank value reaches parseInt
			// and throws, as does anything past the int range, for example "2147483648".
			return Integer.parseInt(intValue.trim());
		}

	}

	/**
	 * This method gets a required parameter which is an integer.
	 */

	protected static final int getRequiredInteger(FTValList vIn, String varName) throws Exception {
		String intValue = getRequiredString(vIn, varName);
		// The value is trimmed before parsing, so " 12 " gives 12. An empty value throws
		// NumberFormatException rather than the "Need a" message.
		return Integer.parseInt(intValue.trim());
	}

	/**
	 * This method gets an optional parameter which is a long integer. Returns
	 * the default value if it is not set; throws if it cannot be parsed as a
	 * long value.
	 * 
	 * @param vIn
	 *            input valuelist
	 * @param varName
	 *            name of the parameter
	 * @param defaultValue
	 *            default value to return if not set
	 */

	protected static final long getOptionalLong(FTValList vIn, String varName, long defaultValue) throws Exception {
		String longValue = vIn.getValString(varName);
		if (longValue == null) {
			return defaultValue;
		} else {
			// Values outside the long range throw NumberFormatException rather than being clamped.
			return Long.parseLong(longValue.trim());
		}

	}

	/**
	 * This method gets a required parameter which is a long integer. Returns an
	 * exception if it is not set or if it cannot be paresed as an long value.
	 * 
	 * @param vIn
	 *            input valuelist
	 * @param varName
	 *            name of the parameter
	 */

	protected static final long getRequiredLong(FTValList vIn, String varName) throws Exception {
		String longValue = getRequiredString(vIn, varName);
		return Long.parseLong(longValue.trim());

	}

	/**
	 * Determine an optional long argument
	 */
	protected long getOptionallong(FTValList vIn, String argName, long defvalue) throws Exception {
		String argvalue = getOptionalString(vIn, argName);
		if (argvalue == null) {
			return defvalue;
		}
		try {
			// The text is not trimmed, and any parse failure is rethrown with the argument name
			// and value in the message.
			return (new Long(argvalue)).longValue();
		} catch (Exception e) {
			throw new Exception("Argument " + argName + " is an invalid long: '" + argvalue + "'");
		}
	}

	/**
	 * Determine the required long argument
	 */
	protected long getRequiredlong(FTValList vIn, String argName) throws Exception {
		String argvalue = getRequiredString(vIn, argName);
		try {
			// The value is parsed without trimming, so " 5" throws. getRequiredLong trims, and
			// there " 5" gives 5.
			return (new Long(argvalue)).longValue();
		} catch (Exception e) {
			throw new Exception("Argument " + argName + " is an invalid long: '" + argvalue + "'");
		}
	}

	/**
	 * Determine the required boolean argument
	 */
	protected boolean getRequiredboolean(FTValList vIn) throws Exception {
		return getRequiredboolean(vIn, "VALUE");
	}

	/**
	 * Determine the required boolean argument
	 */
	protected boolean getRequiredboolean(FTValList vIn, String argName) throws Exception {
		String argvalue = getRequiredString(vIn, argName);
		// Matching is case-sensitive, so "TRUE" or "True" throws here. getRequiredBoolean, by
		// contrast, accepts them.
		if (argvalue.equals("true")) {
			return true;
		}
		if (argvalue.equals("false")) {
			return false;
		}

		throw new Exception("Argument " + argName + " is not a valid boolean: '" + argvalue + "'");
	}

	/**
	 * This method gets a required parameter which is a double value.
	 * 
	 * @param vIn
	 *            input valuelist
	 * @param varName
	 *            name of the parameter to retrieve
	 */

	protected static final double getRequiredDouble(FTValList vIn, String varName) throws Exception {
		String doubleValueString = getRequiredString(vIn, varName);

		// Double.valueOf also accepts forms such as "1e3" (1000.0), "NaN" and "Infinity".
		return (Double.valueOf(doubleValueString.trim())).doubleValue();
	}

	/**
	 * This method gets a required parameter which is a float value. If this
	 * value is not set or cannot be parsed as a float, then it throws an
	 * exception
	 * 
	 * @param vIn
	 *            input valuelist
	 * @param varName
	 *            name of the parameter to retrieve.
	 */

	protected static final float getRequiredFloat(FTValList vIn, String varName) throws Exception {
		String floatValueString = getRequiredString(vIn, varName);

		// Magnitudes beyond the float range do not throw. "1e40" becomes Infinity.
		return (Float.valueOf(floatValueString.trim())).floatValue();
	}

	/**
	 * This method gets an optional parameter which is a double value. If the
	 * argument is not given then this routine will return the default value
	 * 
	 * @param vIn
	 *            input parameters
	 * @param varName
	 *            name of the double variable
	 * @param defvalue
	 *            default double value to return if arg not present
	 */

	protected static final double getOptionalDouble(FTValList vIn, String varName, double defvalue) throws Exception {
		String doubleValueString = vIn.getValString(varName);
		if (doubleValueString == null) {
			return defvalue;
		}

		// A present but empty value does not fall back to defvalue. After trimming it reaches
		// Double.valueOf and throws.
		return (Double.valueOf(doubleValueString.trim())).doubleValue();
	}

	/**
	 * This method gets an optional parameter which is a boolean.
	 * 
	 * @param vIn
	 *            input valuelist
	 * @param varName
	 *            name of the parameter
	 * @param defaultValue
	 *            default value to return if the arg does not exist
	 */

	protected static final boolean getOptionalBoolean(FTValList vIn, String varName, boolean defaultValue)
			throws Exception {
		String argvalue = getOptionalString(vIn, varName);
		if (argvalue == null) {
			return defaultValue;
		}

		// Matching here ignores case, and any text other than true or false falls back to the
		// default instead of throwing. "Yes" therefore returns defaultValue.
		if (argvalue.compareToIgnoreCase("true") == 0) {
			return true;
		} else if (argvalue.compareToIgnoreCase("false") == 0) {
			return false;
		} else {
			return defaultValue;
		}
	}

	/**
	 * This method gets an optional parameter which is a boolean. It returns an
	 * exception if this parameter doesn't exist or cannot be successfully
	 * parsed
	 * 
	 * @param vIn
	 *            input valuelist
	 * @param varName
	 *            name of the parameter
	 */

	protected static final boolean getOptionalBoolean(FTValList vIn, String varName) throws Exception {
		// Although the name says optional, this overload throws when the argument is absent and
		// when it is neither true nor false, ignoring case.
		String argvalue = getOptionalString(vIn, varName);
		if (argvalue == null) {
			throw new Exception("Input pararmeter not found: " + varName);
		}

		if (argvalue.compareToIgnoreCase("true") == 0) {
			return true;
		} else if (argvalue.compareToIgnoreCase("false") == 0) {
			return false;
		} else {
			throw new Exception("Cannot convert " + argvalue + " to a boolean");
		}
	}

	/**
	 * This method gets a required parameter which is a boolean. It returns an
	 * exception if the parameter does not exist, or is illegal.
	 * 
	 * @param vIn
	 *            input valuelist
	 * @param varName
	 *            name of the parameter
	 */

	protected static final boolean getRequiredBoolean(FTValList vIn, String varName) throws Exception {
		// get the string version
		String boolValue = vIn.getValString(varName);
		if (boolValue == null) {
			throw new Exception("Missing required boolean value: " + varName);
		}

		// decode
		boolValue = boolValue.toLowerCase();
		boolean b;

		// The value has been lowercased first, so "TRUE", "True" and "true" are all accepted.
		if (boolValue.compareTo("true") == 0) {
			b = true;
		} else if (boolValue.compareTo("false") == 0) {
			b = false;
		} else {
			throw new Exception("Boolean value is illegal: " + boolValue + "");
		}

		return b;
	}

	/**
	 * Store a counter value for numrows from some lists.
	 */
	protected static final void setCounter(ICS ics, String name, int value) {
		// The count is stored as a decimal string variable. 12 is stored as "12".
		ics.SetVar(name, Integer.toString(value));
	}

	/**
	 * This method returns a string array of given optional string
	 * 
	 * @param argName
	 *            name of the argument whose value is tokenized by comma
	 * @return String Array
	 */
	protected String[] getOptionalStringArray(FTValList vIn, String argName) {
		String argvalue = getOptionalString(vIn, argName);
		String[] sArray = null;
		if (argvalue != null) {
			// StringTokenizer drops empty tokens and does not trim. "a,,b" gives ["a","b"] of
			// length 2, "a, b" gives ["a"," b"], and an empty value gives a zero-length array
			// rather than null.
			StringTokenizer data = new StringTokenizer(argvalue, COMMA);
			int arLength = data.countTokens();
			sArray = new String[arLength];
			for (int i = 0; i < arLength; i++) {
				sArray[i] = data.nextToken();
			}
		}
		return sArray;

	}

	/**
	 * This method returns a Integer objects array of given optional string
	 * 
	 * @param argName
	 *            name of the argument whose value is tokenized by comma
	 * @return Integer objects array
	 */
	protected Integer[] getOptionalIntegerArray(FTValList vIn, String argName) {
		String argvalue = getOptionalString(vIn, argName);
		Integer[] sArray = null;
		if (argvalue != null) {
			StringTokenizer data = new StringTokenizer(argvalue, COMMA);
			int arLength = data.countTokens();
			sArray = new Integer[arLength];
			for (int i = 0; i < arLength; i++) {
				// Tokens are not trimmed before parsing. "1,2" gives [1,2], but "1, 2" throws
				// NumberFormatException from the uncaught Integer constructor.
				sArray[i] = new Integer(data.nextToken());
			}
		}
		return sArray;

	}

	/**
	 * This method creates the status code for the generic error message of the
	 * caller function.
	 * 
	 * @param msg
	 *            Error message to be displayed
	 * @param errno
	 *            Error number to be displayed
	 * @param caller
	 *            Caller function name to be displayed
	 */
	protected static String seedError(String msg, int errno, String caller) {
		ftStatusCode status = new ftStatusCode();
		status.setError(errno);
		// For example, seedError("bad", 5, "X") gives reason "Error in X: bad", error 5, result
		// "failure" and command "X", returned in the status string form.
		status.setReason("Error in " + caller + ": " + msg);
		status.setResult("failure");
		status.setCommand(caller);
		return status.getString();
	}

	/**
	 * This method Checks whether the current logged in user is enabled for
	 * passed in Site ID
	 * 
	 * @param ics
	 *            CS interface object
	 * @param siteID
	 *            Site ID to be checked which the user has site privileges
	 * @return true of false depending upon site privileges for a specific user
	 */
	protected boolean checkSitePrivs(ICS ics, String siteID) {
		boolean hasPrivs = false;
		Long[] siteArray = null;
		try {
			IUserManager um = UserManagerFactory.make(ics);
			IUser iu = um.getUser(um.getLoginUserID());
			ISiteList isl = iu.getSites();
			siteArray = isl.getAllSites();
			// loop through the loginId's site array and compare the passed in
			// site id
			for (int i = 0; i < siteArray.length; i++) {
				// The match is an exact string comparison with the decimal form of each site id.
				// "007", or "7" with surrounding spaces, does not match site 7.
				if (siteArray[i].toString().equals(siteID)) {
					hasPrivs = true;
				}
			}

		} catch (Exception e) {
			// Any failure while reading the user or their sites leaves hasPrivs false, so an error
			// is treated the same as having no privilege.
			ics.LogMsg(seedError("Error getting sites enabled for user : " + ics.GetSSVar(USERNAME) + " : " + e,
					ics.GetErrno(), getClass().getName()));
		}
		return hasPrivs;
	}

	/**
	 * This method does a asset inspect on the asset of type specified and then
	 * filters for enabled fields based on all supplied (or not) parameters and
	 * returns the filtered fields. Required fields that are not read-only are
	 * kept even if they are not enabled. If the admin configuration returns
	 * two hashtables, the second one is passed on as the second result.
	 * 
	 * @param ics object
	 * @param vIn input arguments list
	 * @param siteID site id
	 * @param clientApp unique client identifier
	 * @param subType subtype of the required assettype
	 * @param assetType assettype
	 * @param actions asset action(s) always in CS format
	 * @return Hastable critaria for each asset action
	 * @throws Exception If error
	 */
	protected Hashtable[] getFilteredAssetFields(ICS ics, FTValList vIn, String siteID, String clientApp,
			String subType, String assetType, String[] actions) throws Exception {
		Hashtable[] result = null;

		// The result always has at least one slot, so result[0] exists even when no actions are
		// passed. With three actions there are three slots, but only slots 0 and 1 are filled
		// below.
		if (actions != null && actions.length >= 1) {
			result = new Hashtable[actions.length];
		} else {
			result = new Hashtable[1];
		}

		// The UI value "No Subtype" is turned into the stored empty subtype before the inspect and
		// admin lookups, which work with the stored form.
		subType = bashInNoSubtype(subType);

		FTValList fields = new FTValList();
		// siteID must be a decimal number. A null or non-numeric value throws
		// NumberFormatException before any inspect takes place.
		fields = Asset.callInspect(ics, assetType, subType, fields, new Long(siteID));
		// When inspect returns no data, the reason goes into raeCode and null is returned. Callers
		// must check raeCode rather than expect an exception.
		if (fields == null) {
			ERRMESG = ERRMESG + "RAEBaseSeed No Data returned ";
			raeCode.setError(ics.GetErrno());
			raeCode.setReason(ERRMESG);
			raeCode.setResult("failure");
			raeCode.setCommand("RAEBaseSeed");

			return null;
		} else {
			int rowcount = 0;
			Enumeration keys = fields.keys();
			// Without a client application there is no admin filtering, and every inspected field
			// is copied into result[0] unchanged.
			if (clientApp != null) {

				Hashtable enabledHash = null;
				Hashtable[] adminHash = getAdminEnabledFields(ics, vIn, siteID, clientApp, subType, assetType, actions);
				// A null from the admin lookup has already set raeCode, so this method passes the
				// null on without overwriting the reason.
				if (adminHash == null) {
					return null;
				} else {
					if (adminHash.length >= 1) {
						enabledHash = adminHash[0];
						result[0] = new Hashtable();
						// When the admin lookup produced exactly two tables, the second is passed
						// through unfiltered as result[1].
						if (adminHash.length == 2) {
							result[1] = adminHash[1];
						}
					}

					while (keys.hasMoreElements()) {
						String fieldName = (String) keys.nextElement();
						// get the default information for the field
						String fieldValue = fields.getValString(fieldName);
						// A field the admin marks as enabled is copied as-is, whatever its
						// required or read-only state. Only fields that are not enabled go through
						// the token test below.
						if (enabledHash.get(fieldName) != null) {
							result[0].put(fieldName, fieldValue);
						} else {
							// Fields the admin configuration does not enable are kept only when
							// their inspect descriptor marks them required and not read-only. The
							// descriptor is split into tokens so the attribute positions can be
							// examined.
							String[] fTokens = InspectTokenizer.tokenizeString(fieldValue);

							// get to the first value,skipping = if necessary
							// unless this is readonly, required fields are
							// always ok, even if they aren't enabled in the
							// admin
							int tNum = 0;
							// A descriptor whose first token is "=" carries two leading tokens
							// before the attributes, so the examination starts at token 2 instead
							// of token 0. For example, tokens ["=", v, a, b] compare a and b,
							// while [a, b] compares tokens 0 and 1.
							if (fTokens[tNum].equals("=")) {
								tNum = 2;
							}

							// Token tNum is compared with READONLY and token tNum+1 with REQUIRED,
							// so the order of those two attributes in the descriptor matters. A
							// descriptor with fewer than tNum+2 tokens makes the array index fail
							// and throws out of this method.
							if (fTokens[tNum + 1].equals(REQUIRED) && !fTokens[tNum].equals(READONLY)) {
								result[0].put(fieldName, fieldValue);
							}
						}
						rowcount++;
					}
				}
			} else {
				result[0] = new Hashtable();

				while (keys.hasMoreElements()) {
					String field = (String) keys.nextElement();
					result[0].put(field, fields.getValString(field));
				}
			}
		}
		return result;
	}

	/**
	 * This method gets the enabled fields for the asset action specified in
	 * AdminExtClients
	 * 
	 * @param ics ics object
	 * @param vIn input argument list
	 * @param siteID site id
	 * @param clientApp unique client identifier
	 * @param subType subtype of the required assettype
	 * @param actions asset action(s) always in CS format
	 * @return enabled fields for the supplied asset action(s)
	 */
	protected Hashtable[] getAdminEnabledFields(ICS ics, FTValList vIn, String siteID, String clientApp, String subType,
			String assetType, String[] actions) throws Exception {

		// actions must not be null here, because its length sizes the result and one Hashtable is
		// produced per action, in the same order.
		Hashtable[] results = new Hashtable[actions.length];

		// retrieve the client id
		ExternalClientsManager eCM = new ExternalClientsManager(ics);
		String clientID = eCM.loadFromFields(siteID, clientApp, assetType).getId();
		int configsRows = 0;
		int enabledRows = 0;

		// A null client id means no external client is registered for this site, application and
		// asset type. raeCode is filled so the caller can report why null came back.
		if (clientID == null) {
			ERRMESG = ERRMESG + "RAEBaseSeedError fetching client information: possibly not configured ";
			raeCode.setError(ics.GetErrno());
			raeCode.setReason(ERRMESG);
			raeCode.setResult("failure");
			raeCode.setCommand("RAEBaseSeed");

			ics.LogMsg(ERRMESG + ERRNO + ics.GetErrno());
			return null;
		} else {
			ExternalClientsConfigManager eCCM = new ExternalClientsConfigManager(ics);
			Hashtable aHash = null;

			for (int i = 0; i < actions.length; i++) {
				aHash = new Hashtable();
				IList configs = eCCM.getItemList(clientID, subType, null, actions[i]);
				// One action with no configuration rows makes the whole call return null, and the
				// results for earlier actions are discarded. The failure is recorded in raeCode
				// and written to the log.
				if (configs == null || !configs.hasData()) {
					ERRMESG = ERRMESG
							+ "RAEBaseSeedError fetching asset information for this client: possibly not configured ";
					raeCode.setError(ics.GetErrno());
					raeCode.setReason(ERRMESG);
					raeCode.setResult("failure");
					raeCode.setCommand("RAEBaseSeed");

					ics.LogMsg(ERRMESG + ERRNO + ics.GetErrno());
					return null;
				} else {
					configsRows = configs.numRows();
					try {
						for (int j = 0; j < configsRows; j++) {
							// Only rows whose value column is exactly "true" (case-sensitive)
							// count as enabled. Each enabled property is stored with TRUE as its
							// value, so callers test for presence rather than reading the value.
							if (configs.getValue(CL_ASSET_VALUE).equals(TRUE)) {
								enabledRows++;
								aHash.put(configs.getValue(CL_ASSET_PROPERTY), TRUE);
							}
							// Each pass reads the current row and then moves the list cursor, so
							// the reads depend on the cursor position when the list is handed
							// back.
							configs.moveToRow(1, 0);
						}
						// The list cursor is repositioned after the scan, so later readers of the
						// same list do not start from wherever the loop stopped.
						configs.moveToRow(0, 0);
					} catch (Exception e) {
						throw e;
					}
				}
				results[i] = aHash;

			}
		}

		return results;
	}

	/**
	 * This method tries to obtain an optional boolean value from an IList
	 * object.
	 * 
	 * @param list the list from which you would like to obtain the value
	 * @param col the column name to get the value from
	 * @param def the default value to assign if it is not found
	 * @return the boolean value of the column specified or the default value if
	 *         the column specified is null
	 * @exception Exception is thrown if it has trouble accessing the column.
	 */
	protected boolean getOptionalBoolean(IList list, String col, boolean def) throws Exception {
		String value = list.getValue(col);

		if (Utilities.goodString(value)) {
			// The Boolean constructor never throws. Only "true", ignoring case, gives true, and
			// any other non-empty text such as "yes" gives false.
			Boolean bool = new Boolean(value);
			return bool.booleanValue();
		} else
			return def;
	}

	/**
	 * This method tries to obtain a required boolean value from an IList
	 * object. It will throw an exception if the value is not there.
	 * 
	 * @param list the list from which you would like to obtain the value
	 * @param col the column name to get the value from
	 * @param listName the list name used in the error message
	 * @return the boolean value of the column specified
	 * @exception Exception is thrown if it has trouble obtaining the value.
	 */
	protected boolean getRequiredBoolean(IList list, String col, String listName) throws Exception {

		String value = list.getValue(col);
		if (!Utilities.goodString(value)) {
			throw new Exception("Missing required value: in list - " + listName + ", column - " + col + ", row - "
					+ list.currentRow());
		}

		Boolean bool = new Boolean(value);
		return bool.booleanValue();
	}

	/**
	 * This method tries to obtain an optional int value from an IList object.
	 * 
	 * @param list the list from which you would like to obtain the value
	 * @param col the column name to get the value from
	 * @param def the default value to assign if it is not found
	 * @return the int value of the column specified or the default value if the
	 *         column specified is null
	 * @exception Exception is thrown if it has trouble accessing the column.
	 */
	protected int getOptionalInt(IList list, String col, int def) throws Exception {
		String value = list.getValue(col);
		if (Utilities.goodString(value)) {
			// A non-numeric column value throws NumberFormatException from the Integer
			// constructor. Only a value failing Utilities.goodString yields def.
			Integer integ = new Integer(value);
			return integ.intValue();
		} else
			return def;
	}

	/**
	 * This method tries to obtain a required Float value from an IList object.
	 * 
	 * @param list the list from which you would like to obtain the value
	 * @param col the column name to get the value from
	 * @param listName the list name used in the error message
	 * @return the float value of the column specified
	 * @exception Exception is thrown if it has trouble obtaining the value.
	 */
	protected float getRequiredFloat(IList list, String col, String listName) throws Exception {

		String value = list.getValue(col);
		if (!Utilities.goodString(value)) {
			throw new Exception("Missing required value: in list - " + listName + ", column - " + col + ", row - "
					+ list.currentRow());
		}

		// A non-numeric value throws NumberFormatException, which is reported separately from the
		// missing-value message above.
		Float fl = new Float(value);
		return fl.floatValue();
	}

	/**
	 * This method tries to obtain an optional String value from an IList object
	 * If this column value does not exist then the default value is returned.
	 * 
	 * @param list the list from which you would like to obtain the value
	 * @param col the column name to get the value from
	 * @param def the default value when no value is supplied
	 * @return the String value of the column specified
	 * @exception Exception is thrown if it has trouble accessing the column.
	 */
	protected String getOptionalString(IList list, String col, String def) throws Exception {
		String value = list.getValue(col);
		// Values failing Utilities.goodString are replaced by def, so an empty column reads the
		// same as a missing one.
		if (!Utilities.goodString(value)) {
			return def;
		}
		return value;
	}

	/**
	 * This method tries to obtain a required String value from an IList object
	 * If this column value does not exist then it will throw an exception.
	 * 
	 * @param list the list from which you would like to obtain the value
	 * @param col the column name to get the value from
	 * @param listName the list name used in the error message
	 * @return the String value of the column specified
	 * @exception Exception is thrown if it has trouble accessing the column.
	 */
	protected String getRequiredString(IList list, String col, String listName) throws Exception {
		String value = list.getValue(col);

		if (!Utilities.goodString(value)) {
			throw new Exception("Missing required value: in list - " + listName + ", column - " + col + ", row - "
					+ list.currentRow());
		}
		return value;
	}

	/**
	 * This method tries to obtain an optional IList value from an IList object
	 * If this column value does not exist it will return null. If the column
	 * value does exist, it will try to get the list with that name.
	 * 
	 * @param ics the ics object
	 * @param list the list from which you would like to obtain the list value
	 * @param col the column name to get the value from
	 * @param listName the list name used in the error message
	 * @return the IList value of the specific value or null
	 * @exception Exception is thrown if it has trouble accessing the column.
	 */
	protected IList getOptionalList(ICS ics, IList list, String col, String listName) throws Exception {
		String value = list.getValue(col);
		if (Utilities.goodString(value)) {
			// The column holds the name of another list. A name given for a list that does not
			// exist throws, while an absent name returns null.
			IList reqList = ics.GetList(value);
			if (reqList == null) {
				throw new Exception("Missing optional list: " + value + " from list - " + listName + ", column - " + col
						+ ", row - " + list.currentRow());
			}
			return reqList;
		} else
			return null;
	}

	/**
	 * This method tries to obtain an required IList value from an IList object
	 * If this column value does not exist it will throw an exception.
	 * 
	 * @param ics the ics object
	 * @param list the list from which you would like to obtain the list value
	 * @param col the column name to get the value from
	 * @param listName the list name used in the error message
	 * @return the IList value of the specific value
	 * @exception Exception is thrown if it has trouble accessing the column.
	 */
	protected IList getRequiredList(ICS ics, IList list, String col, String listName) throws Exception {
		String value = list.getValue(col);
		if (!Utilities.goodString(value)) {
			throw new Exception("Missing required value: in list - " + listName + ", column - " + col + ", row - "
					+ list.currentRow());
		}
		// Both the name and the named list must exist, and each failure message carries the source
		// list, column and current row.
		IList reqList = ics.GetList(value);
		if (reqList == null) {
			throw new Exception("Missing required list: " + value + " from list - " + listName + ", column - " + col
					+ ", row - " + list.currentRow());
		}
		return reqList;
	}

	/**
	 * This utility quotes a string to make it safe to appear in SQL validity
	 * 
	 * @param ics
	 *            xcelerate API object
	 * @param input
	 *            String to be verified and quoted
	 * @return String the inputted string with quotes around it, or null on
	 *         error
	 */

	protected static String quoteSQLString(ICS ics, String input) {
		try {
			// On AssetException null is returned after logging, so callers must check for null
			// before building SQL with the result.
			return BasicProperties.quoteSQLString(ics, input);
		} catch (AssetException ex) {
			ics.LogMsg("Error for quoteSQLString " + ex.getMessage());
			return null;
		}
	}

	/**
	 * This converts the No Subtype value into an empty string; any other
	 * subtype is returned unchanged.
	 * 
	 * @param subtype subtype name
	 * @return The real subtype name, NOT No Subtype
	 */
	protected String bashInNoSubtype(String subtype) {
		if (subtype == null) {
			return null;
		}
		String bashedSubtype = null;
		// Only the exact, case-sensitive text "No Subtype" maps to the empty subtype. Null passes
		// through as null.
		if (subtype.equals(EMPTY_SUBTYPE_TRANSLATION)) {
			bashedSubtype = EMPTY_SUBTYPE;
		} else {
			bashedSubtype = subtype;
		}
		return bashedSubtype;
	}

	/**
	 * This converts an empty subtype into No Subtype; any other subtype is
	 * returned unchanged.
	 * 
	 * @param subtype subtype name
	 * @return The right representation for the UI, No Subtype, NOT an empty
	 *         string
	 */
	protected String translateOutEmptySubtype(String subtype) {
		if (subtype == null) {
			return null;
		}
		String bashedSubtype = null;
		// This is the inverse of bashInNoSubtype: "" becomes "No Subtype", and every other value,
		// including null, is unchanged.
		if (subtype.equals(EMPTY_SUBTYPE)) {
			bashedSubtype = EMPTY_SUBTYPE_TRANSLATION;
		} else {
			bashedSubtype = subtype;
		}
		return bashedSubtype;
	}

	/**
	 * This method converts a "foreign" string to html viewable format.
	 * 
	 * @param data string to be converted
	 * @return string converted
	 */
	String convertString(String data) {
		char src[] = data.toCharArray();
		// The buffer starts at twice the input length only as a sizing hint, because an escaped
		// character grows to as many as eight chars and the buffer expands as needed.
		StringBuffer dest = new StringBuffer(src.length * 2);
		for (int i = 0; i < src.length; i++) {
			// Only printable ASCII from 32 to 127 is copied through, with the exception of <, >, "
			// and & (codes 60, 62, 34 and 38). Every other character becomes a decimal numeric
			// entity. For example, "a<b" becomes "a&#60;b" and "é" becomes "&#233;".
			if (src[i] >= 32 && src[i] <= 127 && src[i] != 60 && src[i] != 62 && src[i] != 34 && src[i] != 38) {
				dest.append(src[i]);
			} else {
				int code = src[i];
				dest.append("&#").append(code).append(";");
			}
		}
		return dest.toString();
	}

} // class RAEBaseSeed
