// Stand-in for the maker's batch-publishing Client. No batch host is rebuilt: a local client (made with an ICS) runs
// the page at once in that session (ReadPage) and keeps its status and output in memory by job id; a client for a
// remote batch host has nothing to talk to and fails its dispatch.
package com.zalralix.Batch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

public class Client implements IClient
{
	private static final Map<String, ftStatusCode> STATUS = new ConcurrentHashMap<String, ftStatusCode>();
	private static final Map<String, String> OUTPUT = new ConcurrentHashMap<String, String>();

	private final ICS m_ics;
	private String m_sHost;
	private ftStatusCode m_status;

	private Client(ICS ics)
	{
		m_ics = ics;
	}

	/** A client running jobs in the given session; with null, a client for a remote batch host. */
	public static IClient getClient(ICS ics)
	{
		return new Client(ics);
	}

	public void initClient(String host, String user, String password, int retries)
	{
		m_sHost = host;
	}

	public void initClient(String host, String user, String password, int retries, boolean secure, String zone, String protocol)
	{
		m_sHost = host;
	}

	public void dispatch(String pagename, String id, FTValList args, StringBuffer errstr) throws Exception
	{
		if (m_ics == null)
			throw new IllegalStateException("No batch host " + m_sHost + " to dispatch " + pagename + " to");
		ftStatusCode status = new ftStatusCode();
		status.setCommand(pagename);
		String out = m_ics.ReadPage(pagename, args);
		int errno = m_ics.GetErrno();
		status.setError(errno);
		status.setResult(errno < 0 ? "Failed." : "Done.");
		STATUS.put(id, status);
		OUTPUT.put(id, out == null ? "" : out);
	}

	public boolean getStatus(String id, StringBuffer output, boolean bFlush)
	{
		m_status = STATUS.get(id);
		if (m_status == null)
			return false;
		if (output != null)
			output.append(OUTPUT.get(id));
		if (bFlush)
		{
			STATUS.remove(id);
			OUTPUT.remove(id);
		}
		return true;
	}

	public ftStatusCode getStatusCode()
	{
		return m_status;
	}
}
