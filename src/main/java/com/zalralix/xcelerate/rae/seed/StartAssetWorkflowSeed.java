package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

public class StartAssetWorkflowSeed extends RAEBaseSeed
{
	// The return value of this RAE command
	private static final String sDone       = "<!--StartAssetWorkflowSeed worker done-->";
	private static final String SEEDNAME    = " StartAssetWorkflowSeed ";

	/**
	 * The constructor
	 */
	public StartAssetWorkflowSeed()  {}

	/**
	 * Called by the InSite program flow to execute this RAE command
	 *
	 * @param vIn FTValList containing the input parameters passed to this command
	 * @param vOut FTValList containing the output parameters for this command
	 * @return Result string is equal to the value returned by the worker method
	 */
	@Override
	public String Execute(final FTValList vIn, final FTValList vOut) {
		// All the work happens in worker, which the base class is expected to call with the parsed
		// inputs; this override only delegates.
		return super.Execute(vIn, vOut);
	}

	/**
	 * Executes the business logic for this RAE command.
	 *
	 * @param ics
	 *            ICS object
	 * @param vIn
	 *            FTValList containing the input parameters passed to this command
	 * @param listnames
	 *            string array containing the ordered list of parameter name required for this command
	 * @param code
	 *            ftStatusCode object
	 * @return String containing either a success or failure result for this RAE command. If failure the reason is populated in
	 *         the string.
	 */
	protected String worker(final ICS ics, final FTValList vIn, final String[] listnames, final ftStatusCode code) {
		try {
			IParticipants       partObj         = null;
			final String        assetType       = getRequiredString    (vIn, "ASSETTYPE");
			final String        assetID         = getRequiredString    (vIn, "ASSETID");
			final String        processID       = getRequiredString    (vIn, "PROCESSID");
			final String        siteID          = getRequiredString    (vIn, "SITEID");
			final String        comment         = getOptionalString    (vIn, "COMMENT");
			      // Both deadlines default to 0 when the caller leaves them out, and are passed to
			      // the engine unchanged.
			      long          dl              = getOptionallong  (vIn, "DEADLINE", 0L);
				  long 			processDl		= getOptionallong 	(vIn, "PROCESSDEADLINE", 0L);

			// A non-numeric ASSETID makes Long.valueOf throw NumberFormatException, which ends up
			// in the failure branch below.
			final IWorkflowableObject iObject = WorkflowAssetFactory.make(ics, assetType,  (Long.valueOf(assetID)));
			final IWorkflowEngine    we      =  WorkflowEngineFactory.make(ics);
			partObj = we.getStartWorkflowCandidateAssignees( siteID, iObject, processID);
			/*
			 * Candidate Assignees
			 */
			String        totalValue      = getOptionalString    (vIn, "ASSIGNEETOTAL");
			// Caller-supplied assignees replace the engine's computed candidates only when
			// ASSIGNEETOTAL is present and candidates exist. The list is cleared first, so nothing
			// from the computed set survives.
			if ((totalValue != null) && (partObj != null)) {
				partObj.clear();
				final int assigneeCount = Integer.parseInt(totalValue);

				// Keys are numbered from 0. For example, ASSIGNEETOTAL "2" reads
				// ASSIGNEEROLENAME0/ASSIGNEEUSERID0 and ASSIGNEEROLENAME1/ASSIGNEEUSERID1. A count
				// of 0 or less leaves the cleared list empty.
				for (int i=0; i<assigneeCount; i++) {
					final String roleName   = getRequiredString    (vIn, "ASSIGNEEROLENAME" + Integer.toString(i));
					final String userID     = getRequiredString    (vIn, "ASSIGNEEUSERID"   + Integer.toString(i));

					partObj.addParticipant(roleName, userID);
				}
			} else {
				// Without ASSIGNEETOTAL, the engine receives null rather than the candidates
				// computed above.
				partObj = null;
			}
			/*
			 * Manual Assignment
			 */
			totalValue =                   getOptionalString    (vIn, "PARTICIPANTTOTAL");
			IParticipants participantsObj = null;
			// participantsObj stays null unless PARTICIPANTTOTAL is given. The same numbering from
			// 0 applies to the PARTICIPANT keys.
			if  (totalValue != null) {
				participantsObj = we.newParticipants();
				final int assigneeCount = Integer.parseInt(totalValue);
				for (int i=0; i<assigneeCount; i++) {
					final String roleName   = getRequiredString    (vIn, "PARTICIPANTROLENAME" + Integer.toString(i));
					final String userID     = getRequiredString    (vIn, "PARTICIPANTUSERID"   + Integer.toString(i));

					participantsObj.addParticipant(roleName, userID);
				}
			}


			we.startObjectWorkflowProcess(siteID, iObject, processID, comment, dl, partObj, processDl, participantsObj);

			return sDone;
		} catch (final Exception e) {
			// Any exception, including a non-numeric total, turns into a "failure" result string
			// instead of propagating.
			EXCPMESG += SEEDNAME + e.getMessage();
			raeCode.setError(ics.GetErrno());
			raeCode.setReason(EXCPMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);
			ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
			e.printStackTrace();
			return raeCode.getString();
		}
	}
}
