package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.xcelerate.interfaces.IEmail;

/**
 * Xcelerate command dispatcher for Email commands.
 * 
 * <p>Supports the following commands:
 * <ul>
 *   <li>xcelerate.email.Gather PREFIX=...
 *   <li>xcelerate.email.Scatter PREFIX=...
 *   <li>xcelerate.email.GetID VARNAME=...
 *   <li>xcelerate.email.GetName VARNAME=...
 *   <li>xcelerate.email.GetDescription VARNAME=...
 *   <li>xcelerate.email.GetSubject VARNAME=...
 *   <li>xcelerate.email.GetBody VARNAME=...
 *   <li>xcelerate.email.SetName VALUE=...
 *   <li>xcelerate.email.SetDescription VALUE=...
 *   <li>xcelerate.email.SetSubject VALUE=...
 *   <li>xcelerate.email.SetBody VALUE=...
 *   <li>xcelerate.email.TranslateSubject PARAMS=X1;...;Xn DECODE=... VARNAME=...
 *   <li>xcelerate.email.TranslateBody PARAMS=X1;...;Xn DECODE=... VARNAME=...
 * </ul>
 */
public class EmailDispatcher extends BaseDispatcher
{
	protected static final String VALUE = "VALUE";
	protected static final String PARAMS = "PARAMS";
	protected static final String PREFIX = "PREFIX";
	protected static final String DECODE = "DECODE";
	
	public EmailDispatcher() {}

	public EmailDispatcher(ICS ics, FTValList ftvl) {
		super(ics, ftvl);	
	}
	
	/**
	 * Scatters multiple files to multiple rows of a table.
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String Scatter(ICS ics, FTValList ftvl) {
		// Every email command works on the request's instance object cast to IEmail. A missing or
		// differently typed object ends in processException with the command name, and null is
		// always returned.
		EmailDispatcher sd = new EmailDispatcher(ics, ftvl);
		try {
			IEmail email = (IEmail)sd.getInstanceObject();
			email.scatter(ics, sd.getRequiredString(PREFIX));
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "Scatter");
		}
		return null;
	}

	/**
	 * Gathers multiple files from multple rows of a table.
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String Gather(ICS ics, FTValList ftvl) {
		EmailDispatcher sd = new EmailDispatcher(ics, ftvl);
		try {
			IEmail email = (IEmail)sd.getInstanceObject();
			email.gather(ics, sd.getRequiredString(PREFIX));
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "Gather");
		}
		return null;
	}	


	/**
	 * Retrieves the Id of the email
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String GetID(ICS ics, FTValList ftvl) {
		EmailDispatcher sd = new EmailDispatcher(ics, ftvl);
		try {
			IEmail email = (IEmail)sd.getInstanceObject();
			// Getters hand the value to setVar rather than returning it.
			sd.setVar(email.getID());
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "GetID");
		}
		return null;
	}	


	/**
	 * Retrieves the name of the email
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String GetName(ICS ics, FTValList ftvl) {
		EmailDispatcher sd = new EmailDispatcher(ics, ftvl);
		try {
			IEmail email = (IEmail)sd.getInstanceObject();
			sd.setVar(email.getName());
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "GetName");
		}
		return null;
	}	


	/**
	 * Retrieves the description of the email
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String GetDescription(ICS ics, FTValList ftvl) {
		EmailDispatcher sd = new EmailDispatcher(ics, ftvl);
		try {
			IEmail email = (IEmail)sd.getInstanceObject();
			sd.setVar(email.getDescription());
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "GetDescription");
		}
		return null;
	}	


	/**
	 * Retrieves the Subject Template of the email
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String GetSubject(ICS ics, FTValList ftvl) {
		EmailDispatcher sd = new EmailDispatcher(ics, ftvl);
		try {
			IEmail email = (IEmail)sd.getInstanceObject();
			sd.setVar(email.getSubjectTemplate());
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "GetSubject");
		}
		return null;
	}	


	/**
	 * Retrieves the Body Template of the email
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String GetBody(ICS ics, FTValList ftvl) {
		EmailDispatcher sd = new EmailDispatcher(ics, ftvl);
		try {
			IEmail email = (IEmail)sd.getInstanceObject();
			sd.setVar(email.getBodyTemplate());
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "GetBody");
		}
		return null;
	}	


	/**
	 * Sets the name of the email
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String SetName(ICS ics, FTValList ftvl) {
		EmailDispatcher sd = new EmailDispatcher(ics, ftvl);
		try {
			IEmail email = (IEmail)sd.getInstanceObject();
			// Name, subject and body use the no-argument getRequiredString, so a missing value
			// throws and the email is left unchanged.
			email.setName(sd.getRequiredString());
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "SetName");
		}
		return null;
	}	


	/**
	 * Sets the description of the email
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String SetDescription(ICS ics, FTValList ftvl) {
		EmailDispatcher sd = new EmailDispatcher(ics, ftvl);
		try {
			IEmail email = (IEmail)sd.getInstanceObject();
			// Description alone uses getOptionalString, so it can be set without a value being
			// given.
			email.setDescription(sd.getOptionalString());
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "SetDescription");
		}
		return null;
	}	


	/**
	 * Sets the Subject Template of the email
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String SetSubject(ICS ics, FTValList ftvl) {
		EmailDispatcher sd = new EmailDispatcher(ics, ftvl);
		try {
			IEmail email = (IEmail)sd.getInstanceObject();
			email.setSubjectTemplate(sd.getRequiredString());
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "SetSubject");
		}
		return null;
	}	


	/**
	 * Sets the Body Template of the email
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String SetBody(ICS ics, FTValList ftvl) {
		EmailDispatcher sd = new EmailDispatcher(ics, ftvl);
		try {
			IEmail email = (IEmail)sd.getInstanceObject();
			email.setBodyTemplate(sd.getRequiredString());
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "SetBody");
		}
		return null;
	}	


	/**
	 * Translates the Subject Template using the given parameters
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String TranslateSubject(ICS ics, FTValList ftvl) {
		EmailDispatcher sd = new EmailDispatcher(ics, ftvl);
		try {
			IEmail email = (IEmail)sd.getInstanceObject();
			
			// Check if the parameters should be decoded
			FTValList params = new FTValList();
			// DECODE is read raw from ftvl and is not required. Decoding is on only when the
			// trimmed value equals "true" in any case: " TRUE " turns it on, while "yes", "1", an
			// empty value or no value leave it off.
			String dFlag = (String)ftvl.get(DECODE);
			boolean decode = false;
			if ((dFlag != null) && (dFlag.trim().length() > 0) && ("true".equalsIgnoreCase(dFlag.trim()))) {
				decode = true;
			}
			if (decode) {
				// The decoding form fills the params list created above. The other branch replaces
				// that list with the one getParams returns, so the empty list is used only when
				// decoding.
				Utilities.getParams(sd.getRequiredString(PARAMS), params, true);
			}
			else {
				// PARAMS is required in both branches; a missing value throws before any
				// translation.
				params = Utilities.getParams(sd.getRequiredString(PARAMS));
			}
			
			// The translated subject is handed to setVar, as with the getters.
			sd.setVar(email.translateSubjectTemplate(params));
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "TranslateSubject");
		}
		return null;
	}	


	/**
	 * Translates the Body Template using the given parameters
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String TranslateBody(ICS ics, FTValList ftvl) {
		EmailDispatcher sd = new EmailDispatcher(ics, ftvl);
		try {
			IEmail email = (IEmail)sd.getInstanceObject();
			
			// Check if the parameters should be decoded
			FTValList params = new FTValList();
			// This is the same DECODE rule as TranslateSubject. Keep the two alike so both
			// commands accept the same flag values.
			String dFlag = (String)ftvl.get(DECODE);
			boolean decode = false;
			if ((dFlag != null) && (dFlag.trim().length() > 0) && ("true".equalsIgnoreCase(dFlag.trim()))) {
				decode = true;
			}
			if (decode) {
				// The decoding form fills the list created above, while the other branch replaces
				// it. PARAMS is required either way.
				Utilities.getParams(sd.getRequiredString(PARAMS), params, true);
			}
			else {
				params = Utilities.getParams(sd.getRequiredString(PARAMS));
			}
			
			sd.setVar(email.translateBodyTemplate(params));
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "TranslateBody");
		}
		return null;
	}	


}
