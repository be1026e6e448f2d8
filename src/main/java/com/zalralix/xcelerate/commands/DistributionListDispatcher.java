package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.DistributionListFactory;
import com.zalralix.xcelerate.interfaces.IDistributionList;

/**
 * Xcelerate command dispatcher for DistributionList interface, which allows tracking of files
 * distributed to a target.
 * <p>
 * Supports the following commands:
 * <ul>
 *   <li>xcelerate.distributionlist.Install
 *   <li>xcelerate.distributionlist.Deinstall
 *   <li>xcelerate.distributionlist.NoteFiles TARGET=... LIST=...
 *   notes the given files as distributed to the target
 *   <li>xcelerate.distributionlist.GetFiles TARGET=... LIST=...
 *   returns the files from the given list that need to be distributed to the target
 *   <li>xcelerate.distributionlist.Clear TARGET=...
 *   <li>xcelerate.distributionlist.DeleteTarget TARGET=...
 * </ul>
 */
public class DistributionListDispatcher extends BaseDispatcher {

	protected static final String ACLLIST = "ACLLIST";
	protected static final String TARGET = "TARGET";
	
	public DistributionListDispatcher() {}

	public DistributionListDispatcher(ICS ics, FTValList ftvl) {
		super(ics, ftvl);	
	}
	
	/**
	 * Installs the necessary resources for this distribution tracking facility
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String Install(ICS ics, FTValList ftvl) {
		// These commands do not read an instance object from the request. Each call makes a new
		// object through DistributionListFactory, so nothing from an earlier command is used.
		DistributionListDispatcher sd = new DistributionListDispatcher(ics, ftvl);
		try {
			IDistributionList distrList = DistributionListFactory.make(ics);
			distrList.install();
			// Errno is cleared only when install returns without throwing; any failure is left to
			// processException.
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "Install");
		}
		return null;
	}
	
	
	/**
	 * Deinstalls the necessary resources for this distribution tracking facility
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String Deinstall(ICS ics, FTValList ftvl) {
		DistributionListDispatcher sd = new DistributionListDispatcher(ics, ftvl);
		try {
			IDistributionList distrList = DistributionListFactory.make(ics);
			distrList.deinstall();
			ics.ClearErrno();
		}
		catch (Exception e) {
			// The reported command name is "DeInstall", which differs in case from the method
			// name, so anything matching on that name must use this spelling.
			sd.processException(e, "DeInstall");
		}
		return null;
	}
	
	
	/**
	 * Notes a set of files as having been distributed to the specified target.
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String NoteFiles(ICS ics, FTValList ftvl) {
		DistributionListDispatcher sd = new DistributionListDispatcher(ics, ftvl);
		try {
			IDistributionList distrList = DistributionListFactory.make(ics);
			// TARGET and LIST are both required. Both are read before noteDistributedFiles runs,
			// so a missing one throws and no file is noted.
			distrList.noteDistributedFiles(sd.getRequiredString(TARGET), sd.getRequiredList());
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "NoteFiles");
		}
		return null;
	}


	/**
	 * Returns the files from the given list that need copying to the target.
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String GetFiles(ICS ics, FTValList ftvl) {
		DistributionListDispatcher sd = new DistributionListDispatcher(ics, ftvl);
		try {
			IDistributionList distrList = DistributionListFactory.make(ics);
			// Only the files from the given list that still need copying to TARGET are handed to
			// setList. The same required TARGET and LIST rules as NoteFiles apply.
			sd.setList(distrList.getFilesToDistribute(sd.getRequiredString(TARGET), sd.getRequiredList()));
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "GetFiles");
		}
		return null;
	}

	
	/**
	 * Clears the distribution state for the specified target
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String Clear(ICS ics, FTValList ftvl) {
		DistributionListDispatcher sd = new DistributionListDispatcher(ics, ftvl);
		try {
			IDistributionList distrList = DistributionListFactory.make(ics);
			// Only TARGET is read; a missing value throws before any state is cleared.
			distrList.clearDistribution(sd.getRequiredString(TARGET));
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "Clear");
		}
		return null;
	}

	
	/**
	 * Deletes the specified target.
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String DeleteTarget(ICS ics, FTValList ftvl) {
		DistributionListDispatcher sd = new DistributionListDispatcher(ics, ftvl);
		try {
			IDistributionList distrList = DistributionListFactory.make(ics);
			distrList.deleteTarget(sd.getRequiredString(TARGET));
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "DeleteTarget");
		}
		return null;
	}

}
