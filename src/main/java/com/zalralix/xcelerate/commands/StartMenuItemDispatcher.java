/*
 * Exposes each IStartMenuItem property as a static command that takes the ICS context and an
 * FTValList of arguments. Every command builds a fresh dispatcher over those two values, casts its
 * instance object to IStartMenuItem, and then calls one method on it. Plain values go back through
 * setVar. List objects are stored with ics.SetObj under the name given in OBJVARNAME. The three
 * input-form properties are translated between int constants and the words notallowed, allowed and
 * required. On success ClearErrno is called, any exception is passed to processException with the
 * command's name, and each command returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.interfaces.IInputArgList;
import com.zalralix.xcelerate.interfaces.IParticipantList;
import com.zalralix.xcelerate.interfaces.IProcessList;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;

/**
 * Dispatches commands to individual methods in the
 * module API's interface based on the commands
 * encountered in the .cs file.
 */
public class StartMenuItemDispatcher extends BaseDispatcher {
	protected final static String ID = "ID";
	/**
	 * Name of the argument read by Scatter and Gather to pass on as the prefix.
	 */
	protected final static String PREFIX = "PREFIX";
	/**
	 * Name of the string argument read by the setters that use getRequiredString.
	 */
	protected final static String VALUE = "VALUE";
	/**
	 * Name of the object argument read by the list setters before it is cast to the matching list
	 * interface.
	 */
	protected final static String OBJECT = "OBJECT";

	public StartMenuItemDispatcher() {
	}

	/**
	 * Every static command builds its own dispatcher through this constructor, so no dispatcher is
	 * shared between calls.
	 */
	public StartMenuItemDispatcher(ICS ics, FTValList ftvl) {
		super(ics, ftvl);
	}

	/**
	 * Initializes StartMenuItem and internal lists from an index record set
	 */
	public static String Scatter(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			// The cast sits inside the try. An instance object that is not an IStartMenuItem
			// therefore raises ClassCastException and is reported through processException like
			// any other failure.
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// PREFIX is read before scatter is called, so if reading it throws, scatter never
			// runs.
			we.scatter(ics, dispatcher.getRequiredString(PREFIX));
			// Runs only after the item call returns normally; on any exception control jumps to
			// the catch and this call is skipped.
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Scatter");
		}
		// The return value carries nothing: every command here returns null whether it succeeded
		// or failed.
		return null;
	}

	/**
	 * Creates an index record from a StartMenuItem and its internal lists
	 */
	public static String Gather(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// Uses the same PREFIX argument as Scatter, but calls gather instead of scatter.
			we.gather(ics, dispatcher.getRequiredString(PREFIX));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Gather");
		}
		return null;
	}

	public static String GetID(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// Getters of plain values hand the result to setVar rather than returning it.
			dispatcher.setVar(we.getID());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetID");
		}
		return null;
	}

	public static String GetName(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			dispatcher.setVar(we.getName());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetName");
		}
		return null;
	}

	public static String SetName(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// This setter asks for the named VALUE argument through getRequiredString.
			// SetDescription and SetItemType instead call getOptionalString with no argument name.
			we.setName(dispatcher.getRequiredString(VALUE));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetName");
		}
		return null;
	}

	public static String GetDescription(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			dispatcher.setVar(we.getDescription());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetDescription");
		}
		return null;
	}

	public static String SetDescription(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// getOptionalString is given no argument name, so which argument supplies the
			// description is decided inside the base dispatcher.
			we.setDescription(dispatcher.getOptionalString());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetDescription");
		}
		return null;
	}

	public static String GetItemType(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			dispatcher.setVar(we.getItemType());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetItemType");
		}
		return null;
	}

	public static String SetItemType(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// Reads the item type the same argument-less way as SetDescription.
			we.setItemType(dispatcher.getOptionalString());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetItemType");
		}
		return null;
	}

	public static String GetAssettype(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			dispatcher.setVar(we.getAssetType());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetAssettype");
		}
		return null;
	}

	public static String SetAssettype(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// Asset type and asset subtype both take their new value from the VALUE argument.
			we.setAssetType(dispatcher.getRequiredString(VALUE));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetAssettype");
		}
		return null;
	}

	public static String GetAssetSubtype(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			dispatcher.setVar(we.getAssetSubtype());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetAssetSubtype");
		}
		return null;
	}

	public static String SetAssetSubtype(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			we.setAssetSubtype(dispatcher.getRequiredString(VALUE));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetAssetSubtype");
		}
		return null;
	}

	public static String GetLegalsites(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// List-valued properties are not turned into text. The list object itself is stored
			// with ics.SetObj under the variable name read from the required OBJVARNAME argument.
			ics.SetObj(dispatcher.getRequiredString("OBJVARNAME"), we.getLegalSites());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetLegalsites");
		}
		return null;
	}

	public static String SetLegalsites(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// OBJECT must hold an ISiteList. Any other type fails the cast, the exception goes to
			// processException, and setLegalSites is not called.
			we.setLegalSites((ISiteList) dispatcher.getRequiredObject(OBJECT));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetLegalsites");
		}
		return null;
	}

	public static String GetLegalroles(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// Same object-storing pattern as GetLegalsites, with the item's legal roles.
			ics.SetObj(dispatcher.getRequiredString("OBJVARNAME"), we.getLegalRoles());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetLegalroles");
		}
		return null;
	}

	public static String SetLegalroles(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// The object under OBJECT is cast to IRoleList; a mismatch ends in processException
			// before setLegalRoles runs.
			we.setLegalRoles((IRoleList) dispatcher.getRequiredObject(OBJECT));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetLegalroles");
		}
		return null;
	}

	public static String GetProcessform(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// The int form is turned into text, for example IStartMenuItem.REQUIRED becomes
			// "required". A value matching none of the three constants becomes null, and setVar
			// receives that null.
			dispatcher.setVar(formToString(we.getProcessInputForm()));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetProcessform");
		}
		return null;
	}

	public static String SetProcessform(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// The text is mapped back by exact, case-sensitive matching. "allowed" gives ALLOWED,
			// but "Allowed" or any other word gives -1, which is passed to setProcessInputForm as
			// it is.
			we.setProcessInputForm(stringToForm(dispatcher.getRequiredString(VALUE)));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetProcessform");
		}
		return null;
	}

	public static String GetParticipantform(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// Same int-to-text translation as GetProcessform, applied to the participant input
			// form.
			dispatcher.setVar(formToString(we.getParticipantInputForm()));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetParticipantform");
		}
		return null;
	}

	public static String SetParticipantform(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// Same text-to-int translation as SetProcessform, so an unknown word reaches
			// setParticipantInputForm as -1.
			we.setParticipantInputForm(stringToForm(dispatcher.getRequiredString(VALUE)));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetParticipantform");
		}
		return null;
	}

	public static String GetSiteform(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// The command name says site form; the value read is the item's site affinity input
			// form.
			dispatcher.setVar(formToString(we.getSiteAffinityInputForm()));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetSiteform");
		}
		return null;
	}

	public static String SetSiteform(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// Unrecognised words become -1 here too before setSiteAffinityInputForm is called.
			we.setSiteAffinityInputForm(stringToForm(dispatcher.getRequiredString(VALUE)));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetSiteform");
		}
		return null;
	}

	public static String GetLegalargs(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// The legal arguments list is stored as an object under the OBJVARNAME name, not
			// converted to text.
			ics.SetObj(dispatcher.getRequiredString("OBJVARNAME"), we.getLegalArguments());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetLegalargs");
		}
		return null;
	}

	/**
	 * Method SetLegalArgs
	 *
	 * @param 	ICS ics
	 * @param   FTValList ftvl
	 *
	 * @return	
	 * 		Null String
	 *
	 */	 	
	public static String SetLegalArgs(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// OBJECT is cast to IInputArgList, a different list type from the IArgumentList used
			// by SetArguments.
			we.setLegalArguments((IInputArgList) dispatcher.getRequiredObject(OBJECT));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetLegalargs");
		}
		return null;
	}

	/**
	 * Method GetProcesses
	 *
	 * @param 	ICS ics
	 * @param   FTValList ftvl
	 *
	 * @return	
	 * 		Null String
	 *
	 */	 	
	public static String GetProcesses(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// Processes are the item's workflow choices; that list is stored as an object under
			// OBJVARNAME.
			ics.SetObj(dispatcher.getRequiredString("OBJVARNAME"), we.getWorkflowChoices());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetProcesses");
		}
		return null;
	}

	/**
	 * Method SetProcesses
	 *
	 * @param 	ICS ics
	 * @param   FTValList ftvl
	 *
	 * @return	
	 * 		Null String
	 *
	 */	 	
	public static String SetProcesses(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// The object under OBJECT must be an IProcessList to reach setWorkflowChoices.
			we.setWorkflowChoices((IProcessList) dispatcher.getRequiredObject(OBJECT));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetProcesses");
		}
		return null;
	}

	/**
	 * Method GetParticipants
	 *
	 * @param 	ICS ics
	 * @param   FTValList ftvl
	 *
	 * @return	
	 * 		Null String
	 *
	 */	 	
	public static String GetParticipants(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// Participant choices are stored with ics.SetObj under the name from OBJVARNAME.
			ics.SetObj(dispatcher.getRequiredString("OBJVARNAME"), we.getParticipantChoices());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetParticipants");
		}
		return null;
	}

	/**
	 * Method SetParticipants
	 *
	 * @param 	ICS ics
	 * @param   FTValList ftvl
	 *
	 * @return	
	 * 		Null String
	 *
	 */	 	
	public static String SetParticipants(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// OBJECT is cast to IParticipantList before setParticipantChoices is called.
			we.setParticipantChoices((IParticipantList) dispatcher.getRequiredObject(OBJECT));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetParticipants");
		}
		return null;
	}

	/**
	 * Method GetSites
	 *
	 * @param 	ICS ics
	 * @param   FTValList ftvl
	 *
	 * @return	
	 * 		Null String
	 *
	 */	 	
	public static String GetSites(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// Site choices use the same ISiteList type as the legal sites, but a separate getter.
			ics.SetObj(dispatcher.getRequiredString("OBJVARNAME"), we.getSiteChoices());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetSites");
		}
		return null;
	}

	/**
	 * Method SetSites
	 *
	 * @param 	ICS ics
	 * @param   FTValList ftvl
	 *
	 * @return	
	 * 		Null String
	 *
	 */	 	
	public static String SetSites(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// A failed cast to ISiteList skips setSiteChoices and goes to processException.
			we.setSiteChoices((ISiteList) dispatcher.getRequiredObject(OBJECT));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetSites");
		}
		return null;
	}

	/**
	 * Method GetArguments
	 *
	 * @param 	ICS ics
	 * @param   FTValList ftvl
	 *
	 * @return	
	 * 		Null String
	 *
	 */	 	
	public static String GetArguments(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// The item's arguments are stored with ics.SetObj under the name from OBJVARNAME.
			ics.SetObj(dispatcher.getRequiredString("OBJVARNAME"), we.getArguments());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetArguments");
		}
		return null;
	}

	/**
	 * Method SetArguments
	 *
	 * @param 	ICS ics
	 * @param   FTValList ftvl
	 *
	 * @return	
	 * 		Null String
	 *
	 */	 	
	public static String SetArguments(ICS ics, FTValList ftvl) {
		StartMenuItemDispatcher dispatcher = new StartMenuItemDispatcher(ics, ftvl);
		try {
			IStartMenuItem we = (IStartMenuItem) dispatcher.getInstanceObject();
			// OBJECT is cast to IArgumentList, unlike SetLegalArgs, which expects an
			// IInputArgList.
			we.setArguments((IArgumentList) dispatcher.getRequiredObject(OBJECT));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetArguments");
		}
		return null;
	}

	/**
	 * Turns an input-form constant into the word used by the Get*form commands.
	 */
	private static String formToString(int form) {
		switch (form) {
			// Case labels must be distinct compile-time constants, so the three IStartMenuItem
			// form values cannot collide.
			case IStartMenuItem.NOT_ALLOWED : return "notallowed";
		   case IStartMenuItem.ALLOWED : return "allowed";
		   case IStartMenuItem.REQUIRED : return "required";
			// Any other int, including -1 from stringToForm, yields null.
			default: return null;
		}
	}
	
	/**
	 * Inverse of formToString, used by the Set*form commands. It compares with equals, so the
	 * match is exact and case-sensitive.
	 */
	private static int stringToForm(String form) {
		if (form.equals("notallowed")) {
			return IStartMenuItem.NOT_ALLOWED;
		} else if (form.equals("allowed")) {
			return IStartMenuItem.ALLOWED;
		} else if (form.equals("required")) {
			return IStartMenuItem.REQUIRED;
		} else {
			// -1 signals an unrecognised word. Because formToString has no case for it, a stored
			// -1 would later be reported as null.
			return -1;
		}
	}
}
