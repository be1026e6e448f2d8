package com.ralbevex.realtime.util;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.cs.core.realtime.messaging.MonitoredJob;
import com.zalralix.xcelerate.interfaces.IPubSession;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a base publishing worker class for real time publications.
 *
 */
public abstract class RTWorkerBase implements MonitoredJob {
	/**
	 * All four fields stay null until they are set; the helper methods below dereference messenger
	 * and pubsession without checks.
	 */
	private String id;
	private Context context;
	private Messenger messenger;
	private IPubSession pubsession;
	
	/**
	 * Sets the id.
	 *
	 * @param id
	 *            the new id
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * Sets the pubsession.
	 *
	 * @param sess the new Pubsession
	 */
	public void setPubsession(IPubSession sess) {
		this.pubsession = sess;
	}
	/**
	 * Gets the pubsession.
	 *
	 * @return the pubsession
	 */
	public IPubSession getPubsession() {
		return pubsession;
	}
	/**
	 * Sets the messenger.
	 *
	 * @param messenger
	 *            the new messenger
	 */
	public void setMessenger(Messenger messenger) {
		this.messenger = messenger;
	}

	
	/**
	 * Gets the messenger.
	 *
	 * @return the messenger
	 * @see com.ralbevex.cs.core.realtime.messaging.MonitoredJob#getMessenger()
	 */
	@Override
	public Messenger getMessenger() {
		return messenger;
	}	
	/**
	 * Sets the context.
	 *
	 * @param cred the new context
	 */
	public void setContext(Context cred) {
		this.context = cred;
	}
	/**
	 * Gets the context.
	 *
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}
		
	/**
	 * Gets the job names.
	 *
	 * @return the job names
	 * @see com.ralbevex.cs.core.realtime.messaging.MonitoredJob#getJobNames()
	 */
	@Override
	public List<String> getJobNames() {
		final List<String> list = new ArrayList<String>();
		// The one job name is the messenger's id, not this worker's id; it throws
		// NullPointerException if no messenger was set.
		list.add(messenger.getId());
		return list;
	}
	
	/**
	 * Gets the argument value from the pub session.
	 *
	 * @param ics the ics
	 * @param argname the argname
	 * @return the argument value
	 */
	protected String getSessionArgument(ICS ics, String argname) {
		// Needs setPubsession first. Workers wired by RTFactory's local-only path never get one,
		// so this throws NullPointerException for them.
		return getPubsession().getFactor(ics, argname);
	}

	/**
	 * Sets the recent action.
	 *
	 * @param action the new recent action
	 * @see com.ralbevex.cs.core.realtime.messaging.Messenger#setLastAction(java.lang.String)
	 */
	protected void setRecentAction(final String action) {
		getMessenger().setLastAction(action);
	}
	/**
	 * Checks if is cancelled.
	 *
	 * @return true, if is cancelled
	 * @see com.ralbevex.cs.core.realtime.messaging.Messenger#isCancelled()
	 */
	protected boolean isCancelled() {
		return getMessenger().isCancelled();
	}
	/**
	 * Sets the progress percentage.
	 *
	 * @param progress how much has been completed, 0 .. 100
	 * @see com.ralbevex.cs.core.realtime.messaging.Messenger#setProgress(int)
	 */
	protected void setProgressPercentage(final int progress) {
		// Expects 0 to 100 and passes the value on unclamped.
		getMessenger().setProgress(progress);
	}
}
