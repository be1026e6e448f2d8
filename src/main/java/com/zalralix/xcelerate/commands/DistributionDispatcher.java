package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IDistribution;

/**
 * Xcelerate command dispatcher for Distribution commands.
 * 
 * <p>The Distribution object is a basic distribution facility. The Distribution
 * object encapsulates all the logic and content for a given distribution operation.
 * 
 * <p>Supports the following commands:
 * <ul>
 *   <li>xcelerate.distribution.Scatter PREFIX=...
 *   <li>xcelerate.distribution.Gather PREFIX=...
 *   <li>xcelerate.distribution.GetAll
 *   <li>xcelerate.distribution.Add ALIAS=... FILESPEC=...
 *   <li>xcelerate.distribution.Clear
 *   <li>xcelerate.distribution.GetFileSpecs ALIAS=...
 * </ul>
 */
public class DistributionDispatcher extends BaseDispatcher {

	protected static final String ALIAS = "ALIAS";
	protected static final String FILESPEC = "FILESPEC";
	
	public DistributionDispatcher() {}

	public DistributionDispatcher(ICS ics, FTValList ftvl) {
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
		// Each command builds a dispatcher over the request. Any exception goes to
		// processException with the command name instead of propagating, including a failed cast
		// of the instance object to IDistribution. The method always returns null.
		DistributionDispatcher sd = new DistributionDispatcher(ics, ftvl);
		try {
			IDistribution distr = (IDistribution)sd.getInstanceObject();
			// A missing PREFIX throws before scatter runs, so nothing is scattered.
			distr.scatter(ics, sd.getRequiredString("PREFIX"));
			// Errno is cleared only after the call returns normally. A thrown failure leaves the
			// error state to processException.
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
		DistributionDispatcher sd = new DistributionDispatcher(ics, ftvl);
		try {
			IDistribution distr = (IDistribution)sd.getInstanceObject();
			distr.gather(ics, sd.getRequiredString("PREFIX"));
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "Gather");
		}
		return null;
	}	

	/**
	 * Retrieves a list of all distribution aliases.
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String GetAll(ICS ics, FTValList ftvl) {
		DistributionDispatcher sd = new DistributionDispatcher(ics, ftvl);
		try {
			IDistribution distr = (IDistribution)sd.getInstanceObject();
			// Aliases come back as an array and go to setStringArray, while GetFileSpecs hands a
			// list to setStringList.
			sd.setStringArray(distr.getAliases());
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "GetAll");
		}
		return null;
	}	


	/**
	 * Add a distribution
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String Add(ICS ics, FTValList ftvl) {
		DistributionDispatcher sd = new DistributionDispatcher(ics, ftvl);
		try {
			IDistribution distr = (IDistribution)sd.getInstanceObject();
			// ALIAS and FILESPEC are both required, and both are read before addDistribution runs,
			// so a missing one adds nothing.
			distr.addDistribution(sd.getRequiredString(ALIAS), sd.getRequiredString(FILESPEC));
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "Add");
		}
		return null;
	}	

	/**
	 * Clears the distribution list
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String Clear(ICS ics, FTValList ftvl) {
		DistributionDispatcher sd = new DistributionDispatcher(ics, ftvl);
		try {
			IDistribution distr = (IDistribution)sd.getInstanceObject();
			distr.clearDistribution();
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "Clear");
		}
		return null;
	}	

	
	/**
	 * Returns a list of all FileSpecs defined for an alias.
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String GetFileSpecs(ICS ics, FTValList ftvl) {
		DistributionDispatcher sd = new DistributionDispatcher(ics, ftvl);
		try {
			IDistribution distr = (IDistribution)sd.getInstanceObject();
			// ALIAS is required; the file specs found for it are handed to setStringList.
			sd.setStringList(distr.getFileSpecs(sd.getRequiredString(ALIAS)));
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "GetFileSpecs");
		}
		return null;
	}	

}
