/*
 * Add builds one IApproval, either from an asset object or from five separate arguments, and adds
 * it to the collection. GetDeps hands the collection's unique dependencies to setList, and
 * GetCount writes its count into a named variable. Exceptions go to processException under the
 * command name, and the error number is cleared only when a command completes.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ApprovalFactory;
import com.zalralix.xcelerate.interfaces.ApprovalsFactory;
import com.zalralix.xcelerate.interfaces.IApproval;
import com.zalralix.xcelerate.interfaces.IApprovals;
import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * Create stores a new IApprovals with setObject, and Add, GetDeps and GetCount work on the instance object.
 */
public class ApprovalsDispatcher extends BaseDispatcher
{
	protected final static String TYPE = "TYPE";
	protected final static String ID = "ID";
	protected final static String VERSION = "VERSION";
	protected final static String DATE = "DATE";
	protected final static String VOIDED = "VOIDED";
	protected final static String ASSET = "ASSET";

	public ApprovalsDispatcher()
	{
		super();
	}

	public ApprovalsDispatcher(ICS ics, FTValList args)
	{
		super(ics, args);
	}

	public static String Create(ICS ics, FTValList args)
	{
		ApprovalsDispatcher d = new ApprovalsDispatcher(ics, args);
		try
		{
			d.setObject(ApprovalsFactory.make(ics));

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "Create");
		}

		return null;
	}

	public static String Add(ICS ics, FTValList args)
	{
		ApprovalsDispatcher d = new ApprovalsDispatcher(ics, args);
		try
		{
			IApprovals apps = (IApprovals) d.getInstanceObject();
			IApproval app = null;

			// When an ASSET object is supplied, none of TYPE, ID, VERSION, DATE or VOIDED is read,
			// so they may be absent; without it, all but VERSION are required.
			IAsset asset = (IAsset) d.getOptionalObject(ASSET);
			if (asset == null)
			{
				String type = d.getRequiredString(TYPE);
				Long id = d.getRequiredLong(ID);
				Integer version = d.getOptionalInteger(VERSION);
				String date = d.getRequiredString(DATE);
				// The reads run in this order, so the first missing required argument ends the
				// command before any approval is built or added.
				boolean voided = d.getRequiredboolean(VOIDED);

				app = ApprovalFactory.make(ics, type, id, version, date, voided);
			}
			else
				app = ApprovalFactory.make(ics, asset);

			apps.addApproval(app);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "Add");
		}

		return null;
	}

	public static String GetDeps(ICS ics, FTValList args)
	{
		ApprovalsDispatcher d = new ApprovalsDispatcher(ics, args);
		try
		{
			IApprovals approvals = (IApprovals) d.getInstanceObject();

			// Only the unique dependencies across the approvals are passed on, through setList.
			d.setList(approvals.getUniqueDependencies());

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "GetDeps");
		}

		return null;
	}

	public static String GetCount(ICS ics, FTValList args)
	{
		ApprovalsDispatcher d = new ApprovalsDispatcher(ics, args);
		try
		{
			IApprovals approvals = (IApprovals) d.getInstanceObject();
			// COUNT names the target variable; the count is written to it as an int through
			// ics.SetVar.
			String varName = d.getRequiredString("COUNT");

			int count = approvals.getCount();

			ics.SetVar(varName, count);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "GetCount");
		}

		return null;
	}
}
