/*
 * Returns the IEmailManager pooled in the ICS, building an EmailManager on first use. Unlike most
 * of these factories, make declares no AssetException.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.email.EmailManager;

/**
 * EmailManagerFactory.
 * 
 * Get an existing or create a new IEmailManager object.
 */
public class EmailManagerFactory {

	private static final String OBJECTNAME = "_EmailManager_";
	
	private EmailManagerFactory() { }

	
	public static IEmailManager make(ICS ics) {
		Object ob = ics.GetObj(OBJECTNAME);
		// A wrong-typed entry is replaced rather than cast.
		if(ob==null || (!(ob instanceof IEmailManager))) {
			ob = new EmailManager(ics);
			ics.SetObj(OBJECTNAME,ob);
		}
		
		return (IEmailManager)ob;
	}
}
