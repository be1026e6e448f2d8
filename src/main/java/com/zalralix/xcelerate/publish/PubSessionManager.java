/*
 * Manages publish sessions on top of the generic session table, pairing each session row with a
 * PubContext row that records its publish target. Creation and deletion run inside
 * TransactionBlocks through private TransactionUnit classes that call back into the _Impl methods,
 * so the session row and its context are written or removed together. createSession and
 * restartSession hold the "Asset" write lock while IsPublishRunning checks for another live
 * session on the same target, and that check may itself mark stalled sessions failed. Queries
 * build SQL text that joins the session table, PubContext and PubTarget. buildSession turns each
 * row into a PubSession and may fail stale sessions as a side effect, and decorateSessions adds
 * asset counts and error summaries read from the message table.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.realtime.messaging.MessageTableEntry;
import com.ralbevex.realtime.messaging.PubsessionStatusFacade;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.commands.PublishClientDispatcher;
import com.zalralix.xcelerate.commands.SessionTableDispatcher;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IPubSessionManager;
import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.interfaces.ISession;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Subclasses SessionTable to manage a special type of session - the Publish
 * session.
 * 
 */
public class PubSessionManager extends SessionTable implements IPubSessionManager
{
	/**
	 * Column alias for the MAX(id) result read back in getLastSessionId.
	 */
	protected final static String ID = "id";

	/**
	 * Column alias for the COUNT result read back in getLastSessionId.
	 */
	protected final static String SESSIONCOUNT = "sessioncount";
	
	/**
	 * Name of the ICS variable that PublishClientDispatcher.Status fills. It is read back with
	 * GetVar and compared with "Not found" to detect a missing batch host.
	 */
	protected static final String OUTPUT = "OUTPUT";
	
	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.publish");

	/**
	 * Milliseconds (60 000 ms, the 60 seconds named in the log messages) that a session may stay
	 * initialized, measured from its start date. Past this, IsPublishRunning and buildSession mark
	 * it failed.
	 */
	private static final long pubsessTimeoutInit = 60000L;
	/**
	 * Constructs an instance from the system object.
	 */
	public PubSessionManager(ICS ics) throws AssetException
	{
		super(ics);
	}

	/**
	 * Loads the PubContext whose cs_sessionid equals the given id. The caller handles a null
	 * result.
	 */
	private PubContext getContext(String pubsessionid)
	{
		FTValList loadList = new FTValList();
		loadList.setValString("cs_sessionid", pubsessionid);
		return PubContext.Load(getICS(), loadList);
	}

	/**
	 * Runs the delete as one transaction unit, so the base session row and its PubContext are
	 * removed or kept together. Any failure, including the TransactionAbortException raised by the
	 * unit, reaches the caller wrapped in an AssetException.
	 */
	public void deleteSession(String id) throws AssetException
	{
		TransactionBlock block = TransactionBlockFct.newTransactionBlock();
		block.add(new _deleteSessionTx(getICS(), this, id));
		try
		{
			block.execute();
		}
		catch (Exception e)
		{
			throw new AssetException(e);
		}
	}

	private void _deleteSessionImpl(String id) throws AssetException
	{
		// The base row is deleted first and the context is then looked up by the same id. A null
		// context means there is nothing more to remove.
		super.deleteSession(id);
		PubContext pubctx = getContext(id);
		if (pubctx != null)
			pubctx.Delete(getICS());

	}

	/**
	 * Transaction unit for deleteSession. It turns an AssetException into a
	 * TransactionAbortException so that the enclosing block aborts.
	 */
	private class _deleteSessionTx implements TransactionUnit
	{
		private PubSessionManager manager;

		private String pubsessionid;

		@SuppressWarnings("unused")
		private ICS ics;

		public _deleteSessionTx(ICS ics, PubSessionManager manager, String id)
		{
			this.manager = manager;
			this.pubsessionid = id;
			this.ics = ics;
		}

		public void execute() throws TransactionAbortException
		{
			try
			{
				manager._deleteSessionImpl(pubsessionid);
			}
			catch (AssetException e)
			{
				throw new TransactionAbortException(e);
			}
		}
	}

	/**
	 * The context is created and its target set before the session row exists, because the id
	 * comes only from super.createSession. Storing that id in cs_sessionid forms the link that
	 * every query joins on (session id = PubContext.cs_sessionid).
	 */
	private String _createSessionImpl(ICS ics, String type, String owner, String pubtarget) throws AssetException
	{
		PubContext pubctx = PubContext.Create(ics);
		pubctx.Set("cs_target", pubtarget);

		String sessionid = super.createSession(type, owner);

		pubctx.Set("cs_sessionid", sessionid);
		
		pubctx.Save(ics);
		return sessionid;
	}

	/**
	 * Transaction unit for createSession. execute stores the new id in sessionid, which
	 * createSession reads after the block runs. The field stays null if creation threw.
	 */
	private class _createSessionTx implements TransactionUnit
	{
		private PubSessionManager manager;

		private String sessionid;

		private ICS ics;

		private String type;

		private String owner;

		private String pubtarget;

		public _createSessionTx(ICS ics, PubSessionManager manager, String type, String owner, String pubtarget)
		{
			this.manager = manager;
			this.ics = ics;
			this.type = type;
			this.owner = owner;
			this.pubtarget = pubtarget;
		}

		public void execute() throws TransactionAbortException
		{
			try
			{
				sessionid = manager._createSessionImpl(ics, type, owner, pubtarget);
			}
			catch (AssetException e)
			{
				throw new TransactionAbortException(e);
			}
		}
	}


	/**
	 * After the base class marks the session failed, an alert mail goes out only when the target's
	 * EMAILALERT factor is exactly "true" and EMAILIDS is not blank. The session history is zipped
	 * and attached, and a failed send is logged with the ICS errno rather than thrown.
	 */
	@Override
	public void failSession(String id) throws AssetException
	{
		super.failSession(id);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ICS ics = getICS();
		IPubSession session = getSession(id);
		PubTargetManager targetManager = new PubTargetManager(ics);
		IPubTarget pubTarget = targetManager.loadID(session.getPubTarget());
		
		// The delivery type is loaded from the target's type id only to put its name into the mail
		// body.
		DeliveryType dtype = DeliveryType.Load(ics, new Long(pubTarget.getType()), null, false);
		String deliverytype = (String)dtype.GetValList().get("name");
		String triggerAlert = pubTarget.getFactor("EMAILALERT");
		if( "true".equals(triggerAlert) )
		{
			String emailids=pubTarget.getFactor("EMAILIDS");
			if(emailids != null && emailids.trim().length() >0)
			{
				PubsessionStatusFacade facade =new PubsessionStatusFacade(ics);
				File file = facade.dumpPubsessionHistoryAsZip(id);
				// SendMail receives the recipients comma separated, so a semicolon-separated
				// EMAILIDS value is converted.
				String emailIdsRep = emailids.replace(';', ',');
				String msgSub ="Failed:Pub Session ID  "+session.getID();
				// Each body line is a translated label plus a value, separated by CRLF. The
				// failure time is the current time in yyyy-MM-dd HH:mm:ss format.
				String msgBody = Util.xlatLookup(ics,"dvin/UI/Publish/SessionID") + " : "+session.getID()+"\r\n"+
				Util.xlatLookup(ics,"dvin/UI/Publishdestination")+ " : " +pubTarget.getName() +" using "+deliverytype+"\r\n"+
				Util.xlatLookup(ics,"dvin/PublishEmail/StartTime") + " : " +session.getStartDate()+"\r\n"+
				Util.xlatLookup(ics,"dvin/PublishEmail/FailedTime") + " : " +dateFormat.format(new Date())+"\r\n"+
				Util.xlatLookup(ics,"dvin/PublishEmail/LogsAsAttachment");
				FTValList valList = new FTValList();
				valList.setValBLOBFile(file.getName(), file.getPath());
				boolean sent = ics.SendMail(emailIdsRep, msgSub, msgBody, null, "text/plain", null, valList);
				if (!sent)
				{
					ics.LogMsg("Pub session(Id:" + session.getID() + ")failed for target " + session.getPubTarget() +".There was an error while sending mail.Error no: " + ics.GetErrno());
				}
				// The zip file is removed whether or not the mail was sent.
				file.delete();
			}
		}
	}

	
	
	
	/**
	 * Checking and creating happen under the "Asset" write lock, so two callers using that lock
	 * cannot both start a session for the same target. A running publish sets PUBLISH_IN_PROGRESS.
	 * A setup failure sets PUB_SETUP_FAILURE, and the AssetException it throws is caught below and
	 * only logged. In both cases the method returns null, so callers must check the error code.
	 * The lock is released in finally only if it was obtained.
	 */
	public String createSession(String type, String owner, String pubtarget) throws AssetException
	{
		ICS ics = getICS();
		int result = 0;
		String sessionid = null;
		ILockManager lockManager = null;

		try {
			lockManager = LockManagerFactory.make(ics);
			lockManager.enterWriteLock("Asset");

			if (IsPublishRunning(pubtarget))
			{
				result = XcelErrorCode.PUBLISH_IN_PROGRESS;
				ErrorCode.Set(ics, XcelErrorCode.PUBLISH_IN_PROGRESS);
			} else {
				TransactionBlock block = TransactionBlockFct.newTransactionBlock();
				_createSessionTx transUnit = new _createSessionTx(getICS(), this, type, owner, pubtarget);
				block.add(transUnit);
				try {
					block.execute();
					// The id is read from the unit only after the block has executed without
					// error.
					sessionid = transUnit.sessionid;
				}
				catch (Exception e) {
					ErrorCode.Set(ics, XcelErrorCode.PUB_SETUP_FAILURE);
					throw new AssetException(e);
				}
			}
		}
		catch (AssetException e) {
			// This catches lock failures as well as the setup failure thrown above. The exception
			// is logged and not rethrown, so sessionid stays null.
			ics.LogMsg("Error in PubSession:createSession, " + e.getMessage());
		}
		finally {
			try {
				if (lockManager != null)
					lockManager.leaveWriteLock("Asset");
			}
			catch (AssetException e) {
				ics.LogMsg("Error in PubSession:createSession, " + e.getMessage());
			}
		}

		return sessionid;
	}

	/**
	 * Restarts the given session unless a publish to its target is already running.
	 */
	public String restartSession(String sessionId) throws AssetException
	{
		// The session and its target are read before the lock is taken. Unlike createSession, an
		// AssetException is logged and rethrown. The given id is returned whether or not the
		// restart happened, and PUBLISH_IN_PROGRESS marks the refused case.
		ICS ics = getICS();
		ILockManager lockManager = null;
		int result = 0;
		try
		{
			IPubSession sessionObj = getSession(sessionId);
			String pubtarget = sessionObj.getPubTarget();
			lockManager = LockManagerFactory.make(ics);
			lockManager.enterWriteLock("Asset");

			if (IsPublishRunning(pubtarget))
			{
				result = XcelErrorCode.PUBLISH_IN_PROGRESS;
				ErrorCode.Set(ics, XcelErrorCode.PUBLISH_IN_PROGRESS);

			}
			else
			{
				// Resetting the status to initialized makes the session active again and restarts
				// its exposure to the 60-second initialization timeout.
				changeSessionStatus(sessionId, intToStatus(ISession.STATUS_INITIALIZED));
			}
		}
		catch (AssetException e)
		{
			ics.LogMsg("Error in PubSession:restartSession, " + e.getMessage());
			throw e;
		}
		finally
		{
			try
			{
				if (lockManager != null)
					lockManager.leaveWriteLock("Asset");
			}
			catch (AssetException e)
			{
				ics.LogMsg("Error in PubSession:restartSession, " + e.getMessage());
			}
		}
		return sessionId;
	}

	/**
	 * Scans the active Publish sessions for ones whose context target equals pubtargetid. A
	 * running session is confirmed against its batch host: "Not found" marks it F and returns
	 * false, otherwise it is re-marked R and true is returned. A session waiting for user action
	 * returns true. An initialized session returns true while it is younger than the timeout. When
	 * older, it is marked F and the scan continues. Returns false when no session matches or when
	 * isRunningSession reports none.
	 */
	public boolean IsPublishRunning(String pubtargetid) throws AssetException
	{
		boolean retval = false;

		if (isRunningSession("Publish"))
		{
			// Targets are compared as Long values from TextTo.aLong, not as strings.
			Long mytarget = TextTo.aLong(pubtargetid);
			
			ISession[] sessions = getSessions("Publish", new Integer[] {new Integer(ISession.STATUS_WAITING_FOR_USER_ACTION), new Integer(ISession.STATUS_RUNNING), new Integer(ISession.STATUS_INITIALIZED)}, null);

			for (int i = 0; i < sessions.length; i++)
			{
				FTValList aList = new FTValList();
				aList.setValString("cs_sessionid", sessions[i].getID());
				PubContext pubctx = PubContext.Load(getICS(), aList);
				Long targetid = TextTo.aLong(pubctx.Get("cs_target"));
				if(targetid.equals(mytarget))
				{
					if(sessions[i].getStatus() == ISession.STATUS_RUNNING)
					{
						FTValList argList = new FTValList();
						argList.setValString("ID", sessions[i].getID()); 
						argList.setValString(OUTPUT, OUTPUT);
						// Status writes its answer into the OUTPUT variable, which is read on the
						// next line.
						PublishClientDispatcher.Status(getICS(),argList);
						if("Not found".equals(getICS().GetVar(OUTPUT)))
						{
							argList.setValString("STATUS","F");
							log.debug("In IsPublishRunning method of PubSessionManager : the PubSession id "+ sessions[i].getID()+" is still running but the batch host was not found so marking the PubSession as failed");
							retval = false;
						}
						else
						{
							argList.setValString("STATUS","R");
							retval = true;
						}
						// The status is written in both branches, F when the host is missing and R
						// otherwise.
						SessionTableDispatcher.changeSessionStatus(getICS(), argList);
						// Returns at the first running session for this target, so later sessions
						// are not examined.
						return retval;//since we have already found a runing instance
					}
					else if(sessions[i].getStatus() != ISession.STATUS_INITIALIZED ) //not initialized state
					{
						retval = true;
						return retval;
					}
					else
					{
						// Example: a session started 90 000 ms ago exceeds 60 000, so it is marked
						// F and retval stays false. The loop goes on, so another session for the
						// same target can still make the method return true.
						Date start = com.ralbevex.cs.core.db.Util.parseJdbcDate(sessions[i].getStartDate());
						if((System.currentTimeMillis() - start.getTime()) > pubsessTimeoutInit)
						{
							FTValList argList = new FTValList();
							argList.setValString("ID", sessions[i].getID()); 
							argList.setValString("STATUS","F"); 
							SessionTableDispatcher.changeSessionStatus(getICS(),argList);
							log.error("The PubSession id "+ sessions[i].getID()+" has been initialized for more than 60 seconds which exceeds the timeout for initializing a PubSession so marking it as failed.");
							log.debug("In IsPublishRunning method of PubSessionManager : the PubSession id "+ sessions[i].getID()+" has been initialized for more than 60 seconds so marking the PubSession as failed");
							retval = false;
						}
						else
							return true;
					}
				}
			}
		}

		return retval;
	}

	/**
	 * Obtain a session
	 * 
	 * @return the matching session object, if any
	 */
	public IPubSession getSession(String id) throws AssetException
	{
		// A comma-separated id such as "12,15" becomes two ids, but only the first returned row is
		// used. getSessions orders by cs_sessiondate DESC by default, so that row is the newest
		// match. Returns null when nothing matches. Building the session can fail a stale one as a
		// side effect.
		List<String> IDs = new ArrayList<String>();
		// The id may be a comma separated list of IDs.
		if(id.indexOf(',')!=-1)
		{
			 StringTokenizer tokenizer = new StringTokenizer(id,",");
			 while(tokenizer.hasMoreTokens())
				 IDs.add(tokenizer.nextToken());
		}
		else
			IDs.add(id);
		IPubSession[] sessions = getSessions((Integer[]) null, null, null, IDs);
		return sessions != null && sessions.length > 0 ? sessions[0] : null;
	}

	/**
	 * Returns all active Publish sessions.
	 * 
	 * @param owner
	 *            if specified, the sessions owned only by this user are
	 *            returned; if null, all sessions are returned.
	 * @return an array of sessions of the specified kind and state
	 */
	public IPubSession[] getActiveSessions(String owner, String[] targets) throws AssetException
	{
		// Active means initialized, running or waiting for user action, the same three statuses
		// IsPublishRunning treats as possibly live.
		Integer[] activeSessionStatuses = new Integer[] { new Integer(ISession.STATUS_INITIALIZED), new Integer(ISession.STATUS_RUNNING),
				new Integer(ISession.STATUS_WAITING_FOR_USER_ACTION) };
		return getSessions(activeSessionStatuses, owner, targets, null);
	}

	/**
	 * Returns all finished Publish sessions.
	 * 
	 * @param owner
	 *            if specified, the sessions owned only by this user are
	 *            returned; if null, all sessions are returned.
	 * @return an array of finished sessions
	 */
	public IPubSession[] getFinishedSessions(String owner, String[] targets) throws AssetException
	{
		Integer[] finishedSessionStatuses = new Integer[] { new Integer(ISession.STATUS_FAILED), new Integer(ISession.STATUS_DONE),
				new Integer(ISession.STATUS_CANCELLED) };

		return getSessions(finishedSessionStatuses, owner, targets, null);
	}
	/**
	 * orderBy and direction pass straight through, because getSessionIDs applies no defaults.
	 */
	public Long[] getFinishedSessionIDs(String owner, String[] targets, String orderBy, String direction) throws AssetException
	{
		Integer[] finishedSessionStatuses = new Integer[] { new Integer(ISession.STATUS_FAILED), new Integer(ISession.STATUS_DONE),
				new Integer(ISession.STATUS_CANCELLED) };

		return getSessionIDs(finishedSessionStatuses, owner, targets, orderBy, direction);
	}

	/**
	 * Returns the highest session ID matching the given criteria, or 0 if none.
	 */
	public long getLastSessionId(Integer[] statuses, String owner, String[] targets) throws AssetException
	{
		// create the 'FROM' list of tables
		StringBuffer from = new StringBuffer(this.getTableName() + ", PubContext");

		// CRITERIA
		StringBuffer sb = new StringBuffer();
		// Joins the session table to PubContext only, unlike the other queries, so sessions are
		// counted even when their PubTarget row is missing.
		sb.append(" WHERE ");
		sb.append(this.getTableName() + "." + "cs_sessiontype");
		sb.append("=");
		sb.append(quoteSQLString("Publish"));
		sb.append(" AND ");
		sb.append(this.getTableName() + "." + "id");
		sb.append("=");
		sb.append("PubContext.cs_sessionid");

		if (targets != null && targets.length > 0)
		{
			sb.append(" AND ");
			sb.append("PubContext.cs_target");
			sb.append(" IN ");
			sb.append("(");
			// i advances inside the comma test, so commas fall only between elements: targets
			// {"3","7"} give "(3,7)". Targets are appended unquoted, as numeric ids.
			for (int i = 0; i < targets.length;)
			{
				sb.append(targets[i]);
				if (++i < targets.length)
					sb.append(",");
			}
			sb.append(")");
		}

		if (statuses != null && statuses.length > 0)
		{
			sb.append(" AND ");
			sb.append(this.getTableName() + "." + "cs_status");
			sb.append(" IN ");
			sb.append("(");
			for (int i = 0; i < statuses.length;)
			{
				// Each status int is turned into its stored string by intToStatus and then quoted.
				sb.append(quoteSQLString(intToStatus(statuses[i].intValue())));
				if (++i < statuses.length)
					sb.append(",");
			}
			sb.append(")");
		}

		if (owner != null)
		{
			sb.append(" AND ");
			sb.append(this.getTableName() + "." + "cs_sessionuser");
			sb.append("=");
			sb.append(quoteSQLString(owner));
		}

		// GET ALL THE COLS IN THIS SELECT STATEMENT
		String fields = "PubSession.id";
		// EXECUTE THE QUERY
		IList count = querySQL("SELECT COUNT(" + fields + ") AS " + SESSIONCOUNT + " FROM " + from.toString()
				+ sb.toString());
		
		// retval stays 0 when the count is blank or zero. MAX runs only when at least one row
		// matches.
		int retCountVal = 0;
		long retval = 0L;
		// POPULATE THE RETURN ARRAY
		if (count.hasData())
		{
			try {
				String countVal = count.getValue(SESSIONCOUNT);
				if(Utilities.goodString(countVal))
				{
					retCountVal = Integer.parseInt(countVal);
					if(retCountVal > 0)
					{
						// MAX reuses the same FROM and WHERE text as the COUNT query.
						IList x = querySQL("SELECT MAX(" + fields + ") AS " + PubSessionManager.ID + " FROM " + from.toString() + sb.toString());
						if(x.hasData())
						{
							try {
								String temp = x.getValue(PubSessionManager.ID);
								if(Utilities.goodString(temp))
									retval = Long.parseLong(temp);
							}
							catch (NoSuchFieldException e) {
								getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
								throw new AssetException(e.getMessage());
							}
							
						}

					}
				}
				
			}
			catch (NoSuchFieldException e) {
				getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(e.getMessage());
			}
		
		}
		return retval;
	}

	/**
	 * Get ONLY the session IDs for the given set of Criteria
	 */
	public Long[] getSessionIDs(Integer[] statuses, String owner, String[] targets, String orderBy, String direction) throws AssetException
	{
		// create the 'FROM' list of tables
		StringBuffer from = new StringBuffer(this.getTableName() + ", PubContext, PubTarget");

		// CRITERIA
		StringBuffer sb = new StringBuffer();
		// Also joins PubTarget, so sessions whose target row no longer exists are left out.
		sb.append(" WHERE ");
		sb.append(this.getTableName() + "." + "cs_sessiontype");
		sb.append("=");
		sb.append(quoteSQLString("Publish"));
		sb.append(" AND ");
		sb.append(this.getTableName() + "." + "id");
		sb.append("=");
		sb.append("PubContext.cs_sessionid");

		// Join the pubtarget table
		sb.append(" AND ");
		sb.append("PubContext.cs_target");
		sb.append("=");
		sb.append("PubTarget.id");

		if (targets != null && targets.length > 0)
		{
			sb.append(" AND ");
			sb.append("PubContext.cs_target");
			sb.append(" IN ");
			sb.append("(");
			for (int i = 0; i < targets.length;)
			{
				sb.append(targets[i]);
				if (++i < targets.length)
					sb.append(",");
			}
			sb.append(")");
		}

		if (statuses != null && statuses.length > 0)
		{
			sb.append(" AND ");
			sb.append(this.getTableName() + "." + "cs_status");
			sb.append(" IN ");
			sb.append("(");
			for (int i = 0; i < statuses.length;)
			{
				sb.append(quoteSQLString(intToStatus(statuses[i].intValue())));
				if (++i < statuses.length)
					sb.append(",");
			}
			sb.append(")");
		}

		if (owner != null)
		{
			sb.append(" AND ");
			sb.append(this.getTableName() + "." + "cs_sessionuser");
			sb.append("=");
			sb.append(quoteSQLString(owner));
		}

		// Get rid of the sessions owned by nobody
		sb.append(" AND ");
		sb.append(this.getTableName() + "." + "cs_sessionuser");
		sb.append("!=");
		sb.append(quoteSQLString("nobody"));

		// GET ALL THE COLS IN THIS SELECT STATEMENT
		String field = "PubSession.id";

		// EXECUTE THE QUERY
		IList x = querySQL("SELECT " + field + " FROM " + from.toString() + sb.toString() + " ORDER BY " + orderBy + " " + direction);

		if (!x.hasData())
			return new Long[0];// return empty array if nothing

		// POPULATE THE RETURN ARRAY
		Long[] rval = new Long[x.numRows()];
		// Rows are addressed from 1, and the loop stops when moveToRow fails.
		for (int i = 0; x.moveToRow(3, i + 1); i++)
		{

			try
			{
				rval[i] = Long.valueOf(x.getValue("id"));

			}
			catch (NoSuchFieldException e)
			{
				getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(e.getMessage());
			}
		}
		return rval;
	}

	/**
	 * Each shorter overload passes null for the omitted arguments down to the full version below.
	 */
	public IPubSession[] getSessions(Integer[] statuses, String owner, String[] target) throws AssetException
	{
		return getSessions(statuses, owner, target, null);
	}

	public IPubSession[] getSessions(Integer[] statuses, String owner, String[] target, List ids) throws AssetException
	{
		return getSessions(statuses, owner, target, ids, null, null);
	}

	public IPubSession[] getSessions(Integer[] statuses, String owner, String[] targets, List ids, String orderBy, String direction)
			throws AssetException
	{

		// Fixes the session type to "Publish".
		return getSessions("Publish", statuses, owner, targets, ids, orderBy, direction);
	}

	/**
	 * A blank type falls back to "Publish". Targets and ids are appended unquoted as numbers.
	 * Every row goes through buildSession, so running this query can change session statuses in
	 * the database.
	 */
	public IPubSession[] getSessions(String type, Integer[] statuses, String owner, String[] targets, List ids, String orderBy, String direction)
			throws AssetException
	{
		// create the 'FROM' list of tables
		StringBuffer from = new StringBuffer(this.getTableName() + ", PubContext, PubTarget");

		// CRITERIA
		StringBuffer sb = new StringBuffer();
		sb.append(" WHERE ");
		sb.append(this.getTableName() + "." + "cs_sessiontype");
		sb.append("=");
		sb.append(quoteSQLString(Utilities.goodString(type) ? type : "Publish"));
		sb.append(" AND ");
		sb.append(this.getTableName() + "." + "id");
		sb.append("=");
		sb.append("PubContext.cs_sessionid");
		sb.append(" AND ");
		sb.append("PubContext.cs_target");
		sb.append("=");
		sb.append("PubTarget.id");

		if (targets != null && targets.length > 0)
		{
			sb.append(" AND ");
			sb.append("PubContext.cs_target");
			sb.append(" IN ");
			sb.append("(");
			for (int i = 0; i < targets.length;)
			{
				sb.append(targets[i]);
				if (++i < targets.length)
					sb.append(",");
			}
			sb.append(")");
		}

		if (statuses != null && statuses.length > 0)
		{
			sb.append(" AND ");
			sb.append(this.getTableName() + "." + "cs_status");
			sb.append(" IN ");
			sb.append("(");
			for (int i = 0; i < statuses.length;)
			{
				sb.append(quoteSQLString(intToStatus(statuses[i].intValue())));
				if (++i < statuses.length)
					sb.append(",");
			}
			sb.append(")");
		}

		if (owner != null)
		{
			sb.append(" AND ");
			sb.append(this.getTableName() + "." + "cs_sessionuser");
			sb.append("=");
			sb.append(quoteSQLString(owner));
		}

		if (ids != null && ids.size() != 0)
		{
			sb.append(" AND ");
			sb.append(this.getTableName() + "." + "id");
			sb.append(" IN ");
			sb.append("(");
			for (int i = 0; i < ids.size();)
			{
				sb.append(ids.get(i));
				if (++i < ids.size())
					sb.append(",");
			}
			sb.append(")");
		}

		// Example: getSessions(null, null, null, null) ends with ORDER BY <table>.cs_sessiondate
		// DESC.
		if (orderBy == null)
			orderBy = this.getTableName() + "." + "cs_sessiondate";

		if (direction == null)
			direction = "DESC";

		// GET ALL THE COLS IN THIS SELECT STATEMENT
		String fields = "PubSession.id, PubSession.cs_sessiontype, PubSession.cs_status, PubSession.cs_sessionuser,"
				+ "PubSession.cs_sessiondate, PubSession.cs_enddate,"
				+ "PubSession.cs_msgcount,PubContext.cs_target,"
				+ "PubContext.cs_sessionid, PubContext.cs_factors";

		// EXECUTE THE QUERY
		IList x = querySQL("SELECT " + fields + " FROM " + from.toString() + sb.toString() + " ORDER BY " + orderBy + " " + direction);

		if (!x.hasData())
			return new IPubSession[0];// return empty array if nothing

		// POPULATE THE RETURN ARRAY
		IPubSession[] rval = new IPubSession[x.numRows()];
		// Rows are 1-based, and the array is sized from numRows before filling.
		for (int i = 0; x.moveToRow(3, i + 1); i++)
		{
			rval[i] = buildSession(x);
		}

		return rval;
	}

	/**
	 * For one result row, looks up the delivery type name, its dtype and the target name, and
	 * throws if the target has no delivery type. The batch host status is then queried. A running
	 * session whose host is "Not found" is failed only if a fresh read still shows it running. An
	 * initialized session older than the timeout is failed. In either case the returned object
	 * carries the failed status.
	 */
	private IPubSession buildSession(IList x) throws AssetException
	{
		try
		{
			// ugly hack to convert empty string to null
			String user = x.getValue("cs_sessionuser");
			// An empty owner string is stored as null in the returned session.
			if (user != null && user.length() == 0)
				user = null;

			// Fetch the delivery type name along with its dtype
			// and the pubtarget name.
			String dtName = "deliverytypename";
			List<String> tbls = new ArrayList<String>();
			tbls.add("DeliveryType");
			tbls.add("PubTarget");

			// The target id from the row is appended directly into the lookup. DeliveryType and
			// PubTarget are listed as the tables the statement reads.
			PreparedStmt stmt = new PreparedStmt("SELECT " + "DeliveryType" + "." + "name" + " as " + dtName + ","
					+ "DeliveryType" + "." + "dtype" + "," + "PubTarget" + "." + "name" + " FROM "
					+ "DeliveryType" + "," + "PubTarget" + " WHERE " + "PubTarget" + "." + "type" + " = "
					+ "DeliveryType" + "." + "id" + " AND " + "PubTarget" + "." + "id" + "="
					+ x.getValue("cs_target"), tbls);

			IList result = getICS().SQL(stmt, null, false);
			if (!result.hasData())
				throw new AssetException("Delivery type not found for the PubTarget ID:" + x.getValue("cs_target"));
			String status = x.getValue("cs_status");
				FTValList list = new FTValList();
				list.setValString("ID", x.getValue("id"));
				list.setValString(OUTPUT, OUTPUT);
				// Status is queried for every row, but its OUTPUT value matters only for running
				// sessions.
				PublishClientDispatcher.Status(getICS(),list);
				if(ISession.STATUS_RUNNING == statusToInt(status) && "Not found".equals(getICS().GetVar(OUTPUT)) )
				{
					log.debug("In buildSession method of PubSessionManager : PubSession id "+ x.getValue("id") +" is found to be running but the batch host is not found.");
					// Re-reading the status just before failing keeps a session that finished or
					// changed state since the list query from being failed.
					PreparedStmt verifystmt = new PreparedStmt("SELECT cs_status from "
							+ "PubSession"
							+" WHERE "
							+ "id"
							+"="
							+ x.getValue("id"),
							Collections.singletonList("PubSession"));

					
					  IList verifyResult = getICS().SQL(verifystmt, null, true);
					  String latestStatus =null;
					  if(null != verifyResult && verifyResult.hasData())
					  {
						  verifyResult.moveTo(1);
						  latestStatus = verifyResult.getValue("cs_status");
						  log.debug("In buildSession method of PubSessionManager : Verifying again that the PubSession id "+ x.getValue("id") +" is still running before marking it failed");
						  
						  if(ISession.STATUS_RUNNING == statusToInt(latestStatus))
						  {
							  log.debug("In buildSession method of PubSessionManager : After quick check PubSession id "+ x.getValue("id") +" was still found to be runnig so marking it failed");
							  // failSession may also send the alert mail set up on the target.
							  failSession(x.getValue("id"));
							  status = intToStatus(ISession.STATUS_FAILED);
						  }
						  else
							  log.debug("In buildSession method of PubSessionManager : After quick check PubSession id "+ x.getValue("id") +" was not found to be runnig so skipping the step to fail the publish session");
					  }
					  else
						  throw new AssetException("Could not get the status field for the id:" + x.getValue("id"));
				}
				else
					if(ISession.STATUS_INITIALIZED == statusToInt(status))
					{
						// Example: cs_sessiondate 75 seconds old gives 75 000 ms, which is more
						// than 60 000, so the session is failed.
						Date start = com.ralbevex.cs.core.db.Util.parseJdbcDate(x.getValue("cs_sessiondate"));
						if((System.currentTimeMillis() - start.getTime()) > pubsessTimeoutInit)
						{
							log.error("The PubSession id "+ x.getValue("id")+" has been initialized for more than 60 seconds which exceeds the timeout for initializing a PubSession so marking it as failed.");
							log.debug("In buildSession method of PubSessionManager : the PubSession id "+ x.getValue("id")+" has been initialized for more than 60 seconds so marking the PubSession as failed");
							failSession(x.getValue("id"));
							status = intToStatus(ISession.STATUS_FAILED);
						}
					}


			String deliveryType = result.getValue("dtype");
			String deliverytypeName = result.getValue(dtName);
			String pubtargetname = result.getValue("name");
			// cs_msgcount must parse as an int. Otherwise the NumberFormatException below sets
			// BAD_VALUE.
			PubSession pubsess = new PubSession(x.getValue("id"), x.getValue("cs_sessiontype"), statusToInt(status), user,
					x.getValue("cs_sessiondate"), x.getValue("cs_enddate"), deliveryType, deliverytypeName, pubtargetname, Integer
							.parseInt(x.getValue("cs_msgcount")));
			PubContext pubctx = new PubContext();
			// The context is filled from the same row, using the PubContext columns selected in
			// getSessions.
			pubctx.Gather(getICS(), x, false);

			if (pubctx == null)
			{
				getICS().SetErrno(-100);
				throw new AssetException("No PubContext record for PubSession with id " + x.getValue("id") + " .");
			}
			pubsess.setContext(pubctx);

			return pubsess;
		}
		catch (NoSuchFieldException e)
		{
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
		catch (NumberFormatException e)
		{
			getICS().SetErrno(XcelErrorCode.BAD_VALUE);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Changes the given array in place and returns it. Each session gets the text of its first
	 * "__ASSTS_PUBLISHD__" message as its asset count, or "-" when there is none. Failed sessions
	 * get a summary of up to 1000 ERROR entries as their status message, and all others get "-".
	 */
	public IPubSession[] decorateSessions(IPubSession[] sessions) throws AssetException
	{
		MessageTable messageTable = new MessageTable(getICS());

		for (IPubSession s : sessions)
		{
			List<MessageTableEntry> entryList = messageTable.query(s.getID(), null, -1, "__ASSTS_PUBLISHD__", null);

			String assetCount = "-";
			if (!entryList.isEmpty())
			{
				assetCount = entryList.get(0).getText();
			}

			s.setAssetCount(assetCount);

			String sessStatus = "-";
			if (ISession.STATUS_FAILED == s.getStatus())
			{
				List<MessageTableEntry> errorList = messageTable.query(s.getID(), null, 1000, "ERROR", null);

				sessStatus = _tryToGetMeaningfulErrorMsg(errorList);
			}

			s.setStatusMsg(sessStatus);
		}

		return sessions;
	}

	/**
	 * Variables are reset for each qualifying entry, so only the last one shapes the result. An
	 * asset SAVE_ERROR gives "Resource: " plus its text, cut to 32 characters plus "...". Any
	 * other type gives "type: text", cut to 32 characters plus " ...". An empty list gives "".
	 */
	private String _tryToGetMeaningfulErrorMsg(List<MessageTableEntry> entries)
	{
		StringBuilder sb = new StringBuilder();

		String whatError = null;
		String resource = null;
		String component = null;
		for (MessageTableEntry e : entries)
		{
			// Asset entries that are not SAVE_ERROR are skipped before the reset, so they do not
			// erase an earlier entry's details.
			if (String.valueOf(ResourceType.ASSET).equals(e.getType()) && !"SAVE_ERROR".equals(e.getStatus()))
				continue;
			whatError = null;
			resource = null;
			component = null;
			String type = e.getType();
			if (String.valueOf(ResourceType.ASSET).equals(type))
			{
				if ("SAVE_ERROR".equals(e.getStatus()))
				{
					resource = e.getText();

					if (resource.length() > 32)
					{
						resource = resource.substring(0, 32) + "...";
					}
				}
			}
			else
			{
				component = e.getType();
				whatError = e.getText();
				if (whatError.length() > 32)
				{
					whatError = whatError.substring(0, 32) + " ...";
				}
			}
		}

		if (null != component)
		{
			sb.append(component + ": ");
		}

		if (null != resource)
		{
			sb.append("Resource: " + resource);
		}
		else if(null != whatError)
		{
			sb.append(whatError);
		}

		// CR and LF characters are removed so the message fits on one line.
		return sb.toString().replaceAll("[\\r\\n]", "");
	}

}
