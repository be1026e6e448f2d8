/*
 * Lets the current user abstain from voting on a workflow assignment. The worker reads the
 * required assignment and site ids and an optional comment, then checks the user's privileges on
 * the site. It passes these values to the workflow engine's abstainFromVoting. On success it
 * returns the sDone marker. On any exception it records the error number, reason, failure result
 * and command in raeCode and returns raeCode's string form.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;

public class AbstainFromVotingSeed extends RAEBaseSeed
{
	private static final String sDone = "<!--AbstainFromVotingSeed worker done-->";
	private static final String SEEDNAME = " AbstainFromVotingSeed ";
	private static final String assignmentid = "ASSIGNMENTID";

	public AbstainFromVotingSeed()
	{
	}

	public String Execute(FTValList vIn, FTValList vOut)
	{
		return super.Execute(vIn, vOut);
	}

	protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code)
	{
		try
		{
			String assignmentID;
			String siteID;
			String comment;
			assignmentID = getRequiredString(vIn, assignmentid);
			siteID = getRequiredString(vIn, "SITEID");
			comment = getOptionalString(vIn, "COMMENT");
			// The privilege check comes before the engine is created, so a user without rights on
			// the site never reaches the workflow engine and gets a USER_NOTAUTHORISED_FORSITE
			// error instead.
			if (!checkSitePrivs(ics, siteID))
				return seedError("Current user has no privileges to specified site.", XcelErrorCode.USER_NOTAUTHORISED_FORSITE, this.getClass().getName());
			IWorkflowEngine we = WorkflowEngineFactory.make(ics);
			we.abstainFromVoting(siteID, assignmentID, comment);
		}
		catch (Exception e)
		{
			// The seed name and the exception message are appended to whatever EXCPMESG already
			// holds, and that combined text becomes both the reason in raeCode and the logged
			// message.
			EXCPMESG = (new StringBuilder(String.valueOf(EXCPMESG))).append(" AbstainFromVotingSeed ").append(e.getMessage()).toString();
			raeCode.setError(ics.GetErrno());
			raeCode.setReason(EXCPMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(" AbstainFromVotingSeed ");
			ics.LogMsg((new StringBuilder(String.valueOf(EXCPMESG))).append(ERRNO).append(ics.GetErrno()).toString());
			e.printStackTrace();
			return raeCode.getString();
		}
		return sDone;
	}
}
