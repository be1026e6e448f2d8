package com.zalralix.xcelerate.publish;

import com.zalralix.xcelerate.interfaces.ISession;

/**
 * Value object holding the fields of a session.
 */
public class Session implements ISession {

	/**
	 * Fields are stored as given, with no checks. Dates stay strings and are not parsed.
	 */
	protected String id;
	protected String type;
	protected int status;
	protected String user;
	protected String startDate;
	protected String endDate;
    protected int msgcount;

    public Session(String id, String type, int status, String user, String startDate, String endDate, int msgcount)
	{
		this.id = id;
		this.type = type;
		this.status = status;
		this.user = user;
		this.startDate = startDate;
		this.endDate = endDate;
        this.msgcount = msgcount;
	}

	@Override
	public String getID() { return id; }

	/**
	 * Returns the session type.
	 */
	@Override
	public String getType() { return type; }
	@Override
	public int getStatus() { return status; }
	@Override
	public String getUser() { return user; }

	/**
	 * Returns the session start date.
	 */
	@Override
	public String getStartDate() { return startDate; }

	/**
	 * Returns the session end date.
	 */
	@Override
	public String getEndDate() { return endDate; }

    /**
     * Returns the message count passed to the constructor.
     */
    public int getMsgCount() { return msgcount; }
}
