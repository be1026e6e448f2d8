package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.EmbeddedReferenceTableFactory;
import com.zalralix.xcelerate.interfaces.IEmbeddedReferenceTable;

/**
 * Xcelerate command dispatcher for the EmbeddedReferenceTable interface.
 * 
 * <p>Supports the following commands:
 * <ul>
 *   <li>xcelerate.embeddedreftable.Install
 *   <li>xcelerate.embeddedreftable.Deinstall
 * </ul>
 */
public class EmbeddedReferenceTableDispatcher extends BaseDispatcher {
	
	public EmbeddedReferenceTableDispatcher() {}

	public EmbeddedReferenceTableDispatcher(ICS ics, FTValList ftvl) {
		super(ics, ftvl);	
	}
	

	/**
	 * Installs the necessary resources for the embedded reference table.
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String Install(ICS ics, FTValList ftvl) {
		// Install and Deinstall take no arguments. Each makes a table object through
		// EmbeddedReferenceTableFactory per call. Failures go to processException and leave errno
		// uncleared.
		EmbeddedReferenceTableDispatcher sd = new EmbeddedReferenceTableDispatcher(ics, ftvl);
		try {
			IEmbeddedReferenceTable ert = EmbeddedReferenceTableFactory.make(ics);
			ert.install();
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "Install");
		}
		return null;
	}
	
	
	/**
	 * Deinstalls the necessary resources for the embedded reference table.
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String Deinstall(ICS ics, FTValList ftvl) {
		EmbeddedReferenceTableDispatcher sd = new EmbeddedReferenceTableDispatcher(ics, ftvl);
		try {
			IEmbeddedReferenceTable ert = EmbeddedReferenceTableFactory.make(ics);
			ert.deinstall();
			ics.ClearErrno();
		}
		catch (Exception e) {
			// The reported name is "DeInstall", which differs in case from the method name.
			sd.processException(e, "DeInstall");
		}
		return null;
	}
	
	
	
}
