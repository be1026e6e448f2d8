// Stand-in for the maker's batch-publishing IClient: hands a page run to the batch host and reads back its status and output.
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Util.ftStatusCode;

public interface IClient
{
	/** Sets up a local client (host null) or one for a remote batch host. */
	public void initClient(String host, String user, String password, int retries);

	public void initClient(String host, String user, String password, int retries, boolean secure, String zone, String protocol);

	/** Runs the page with the arguments as the batch job id. */
	public void dispatch(String pagename, String id, FTValList args, StringBuffer errstr) throws Exception;

	/**
	 * Reads the job's status; true when the job is known. The output so far is appended to output when not null;
	 * bFlush forgets the job afterwards.
	 */
	public boolean getStatus(String id, StringBuffer output, boolean bFlush);

	/** the status read by the last getStatus */
	public ftStatusCode getStatusCode();
}
