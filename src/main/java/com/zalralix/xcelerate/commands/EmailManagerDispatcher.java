package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.EmailManagerFactory;
import com.zalralix.xcelerate.interfaces.IEmail;
import com.zalralix.xcelerate.interfaces.IEmailManager;

/**
 * Xcelerate command dispatcher for EmailManager interface.
 * 
 * <p>Supports the following commands:
 * <ul>
 *   <li>xcelerate.emailmanager.Install ACLLIST=...
 *   <li>xcelerate.emailmanager.Deinstall
 *   <li>xcelerate.emailmanager.Create
 *   <li>xcelerate.emailmanager.Load ID=...
 *   <li>xcelerate.emailmanager.Load NAME=...
 *   <li>xcelerate.emailmanager.Save
 *   <li>xcelerate.emailmanager.GetAll
 *   <li>xcelerate.emailmanager.Delete ID=...
 * </ul>
 */
public class EmailManagerDispatcher extends BaseDispatcher {

	protected static final String ACLLIST = "ACLLIST";
	protected static final String ID = "ID";
	
	public EmailManagerDispatcher() {}

	public EmailManagerDispatcher(ICS ics, FTValList ftvl) {
		super(ics, ftvl);	
	}
	
	/**
	 * Installs the necessary resources for email
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String Install(ICS ics, FTValList ftvl) {
		// Like the other managers, this works on a new object from EmailManagerFactory per call,
		// and failures go to processException with errno left uncleared.
		EmailManagerDispatcher sd = new EmailManagerDispatcher(ics, ftvl);
		try {
			IEmailManager manager = EmailManagerFactory.make(ics);
			// ACLLIST is required for install, while Deinstall takes no arguments.
			manager.install(sd.getRequiredString(ACLLIST));
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "Install");
		}
		return null;
	}
	
	
	/**
	 * Deinstalls the necessary resources for email
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String Deinstall(ICS ics, FTValList ftvl) {
		EmailManagerDispatcher sd = new EmailManagerDispatcher(ics, ftvl);
		try {
			IEmailManager manager = EmailManagerFactory.make(ics);
			manager.deinstall();
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "DeInstall");
		}
		return null;
	}
	
	
	/**
	 * Creates a new email.
	 * 
	 * @param ics	a ICS instance
	 * @param ftvl
	 * @return null
	 */
	public static String Create(ICS ics, FTValList ftvl) {
		EmailManagerDispatcher sd = new EmailManagerDispatcher(ics, ftvl);
		try {
			IEmailManager emailManager = EmailManagerFactory.make(ics);
			sd.setObject(emailManager.create());
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "Create");
		}
		return null;
	}	


	/**
	 * Loads the email based on its ID, or on its name if no ID is given
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String Load(ICS ics, FTValList ftvl) {
		EmailManagerDispatcher sd = new EmailManagerDispatcher(ics, ftvl);
		try {
			IEmailManager emailManager = EmailManagerFactory.make(ics);
			// ID takes precedence: when it is present, NAME is never read, even if also given.
			String emailid = sd.getOptionalString(ID);
			IEmail email = null;
			if (emailid != null) {
				email = emailManager.loadID(emailid);
			}
			else {
				// NAME becomes required only when ID is absent, so a request with neither throws
				// and nothing is loaded.
				String name = sd.getRequiredString("NAME");
				email = emailManager.loadName(name);
			}
			// The loaded email goes to setObject; Save reads its email back through
			// getRequiredObject.
			sd.setObject(email);
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "Load");
		}
		return null;
	}	

	
	/**
	 * Saves the updated email.
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String Save(ICS ics, FTValList ftvl) {
		EmailManagerDispatcher sd = new EmailManagerDispatcher(ics, ftvl);
		try {
			IEmailManager emailManager = EmailManagerFactory.make(ics);
			// Save needs an email object on the request. A missing one, or one that is not an
			// IEmail, throws and nothing is saved.
			IEmail email = (IEmail)sd.getRequiredObject();
			emailManager.save(email);
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "Save");
		}
		return null;
	}	


	/**
	 * Retrieves all the configured emails
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String GetAll(ICS ics, FTValList ftvl) {
		EmailManagerDispatcher sd = new EmailManagerDispatcher(ics, ftvl);
		try {
			IEmailManager manager = EmailManagerFactory.make(ics);
			IEmail[] emails = manager.getAll();
			sd.setObjectArray(emails);
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "GetAll");
		}
		return null;
	}	


	
	/**
	 * Deletes an email based on its ID
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String Delete(ICS ics, FTValList ftvl) {
		EmailManagerDispatcher sd = new EmailManagerDispatcher(ics, ftvl);
		try {
			// ID is read before the factory call, so a missing ID fails without a manager being
			// made.
			String emailid = sd.getRequiredString(ID);
			IEmailManager emailManager = EmailManagerFactory.make(ics);
			emailManager.delete(emailid);
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "Delete");
		}
		return null;
	}	

}
