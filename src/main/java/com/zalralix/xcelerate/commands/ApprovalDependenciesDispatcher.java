/*
 * Builds approval dependency records from request arguments and adds them to the
 * IApprovalDependencies that ApprovalDependenciesFactory returns for the ics, not to a dispatcher
 * instance object. Clear goes through the same factory. AddExists, AddExact and AddGreater each
 * read TYPE and ID, pick a mode through getMode and add one dependency, and GetCount writes the
 * count into a named variable. Each command clears the error number only on success and sends any
 * exception to processException under its own name.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ApprovalDependenciesFactory;
import com.zalralix.xcelerate.interfaces.ApprovalDependencyFactory;
import com.zalralix.xcelerate.interfaces.IApprovalDependencies;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.util.XcelErrorCode;

public class ApprovalDependenciesDispatcher extends BaseDispatcher
{
	/**
	 * Argument names; MODE is optional and read only by getMode.
	 */
	protected final static String TYPE = "TYPE";
	protected final static String ID = "ID";
	protected final static String VERSION = "VERSION";
	protected final static String DATE = "DATE";
	protected final static String MODE = "MODE";

	public ApprovalDependenciesDispatcher()
	{
		super();
	}

	public ApprovalDependenciesDispatcher(ICS ics, FTValList args)
	{
		super(ics, args);
	}

	public static String Clear(ICS ics, FTValList args)
	{
		ApprovalDependenciesDispatcher d = new ApprovalDependenciesDispatcher(ics, args);
		try
		{
			ApprovalDependenciesFactory.clear(ics);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "Clear");
		}

		return null;
	}

	public static String AddExists(ICS ics, FTValList args)
	{
		ApprovalDependenciesDispatcher d = new ApprovalDependenciesDispatcher(ics, args);
		try
		{
			IApprovalDependencies deps = ApprovalDependenciesFactory.make(ics);
			String type = d.getRequiredString(TYPE);
			Long id = d.getRequiredLong(ID);

			// getMode runs while the arguments for makeExists are evaluated, after TYPE and ID are
			// read, so a bad MODE is reported only when both of those are present.
			IApprovalDependency dep = ApprovalDependencyFactory.makeExists(d.getMode(), type, id);

			deps.addDependency(dep);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "AddExists");
		}

		return null;
	}

	public static String AddExact(ICS ics, FTValList args)
	{
		ApprovalDependenciesDispatcher d = new ApprovalDependenciesDispatcher(ics, args);
		try
		{
			IApprovalDependencies deps = ApprovalDependenciesFactory.make(ics);
			String type = d.getRequiredString(TYPE);
			Long id = d.getRequiredLong(ID);
			// VERSION may be absent and is then passed to makeExact as null; DATE is required.
			Integer version = d.getOptionalInteger(VERSION);
			String date = d.getRequiredString(DATE);

			IApprovalDependency dep = ApprovalDependencyFactory.makeExact(d.getMode(), type, id, version, date);

			deps.addDependency(dep);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "AddExact");
		}

		return null;
	}

	public static String AddGreater(ICS ics, FTValList args)
	{
		ApprovalDependenciesDispatcher d = new ApprovalDependenciesDispatcher(ics, args);
		try
		{
			IApprovalDependencies deps = ApprovalDependenciesFactory.make(ics);
			String type = d.getRequiredString(TYPE);
			Long id = d.getRequiredLong(ID);
			Integer version = d.getOptionalInteger(VERSION);
			String date = d.getRequiredString(DATE);

			// Takes the same arguments as AddExact; only the factory method differs.
			IApprovalDependency dep = ApprovalDependencyFactory.makeGreater(d.getMode(), type, id, version, date);

			deps.addDependency(dep);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "AddGreater");
		}

		return null;
	}

	public static String GetCount(ICS ics, FTValList args)
	{
		ApprovalDependenciesDispatcher d = new ApprovalDependenciesDispatcher(ics, args);
		try
		{
			IApprovalDependencies deps = ApprovalDependenciesFactory.make(ics);
			// COUNT holds the name of the variable to write, not a number: with COUNT=n and three
			// dependencies, variable n is set to 3.
			String varName = d.getRequiredString("COUNT");

			int count = deps.getCount();

			ics.SetVar(varName, count);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "GetCount");
		}

		return null;
	}

	// Maps the MODE attribute to a dependency mode: fundamental 0, template 1, reference 2
	protected int getMode() throws AssetException
	{
		// Matching is exact and case-sensitive: a missing MODE gives the fundamental mode, while
		// 'Template' or an empty string falls through to the error below.
		String mode = getOptionalString(MODE);

		if (mode == null)
			return IApprovalDependency.DEPMODE_FUNDAMENTAL;
		else if (mode.equals("fundamental"))
			return IApprovalDependency.DEPMODE_FUNDAMENTAL;
		else if (mode.equals("template"))
			return IApprovalDependency.DEPMODE_TEMPLATE;
		else if (mode.equals("reference"))
			return IApprovalDependency.DEPMODE_REFERENCE;

		// The error number is set before throwing; the calling command's catch then passes the
		// exception to processException.
		ics.SetErrno(XcelErrorCode.BAD_VALUE);
		throw new AssetException("Bad value for MODE attribute: '" + mode + "'");
	}
}
