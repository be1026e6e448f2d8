// Stand-in for the host's COM.FutureTense.Servlet.ServletRequest: the host's servlet-side view of the request an ICS serves (what ICS.getIServlet() hands out): the scheme, host and port the request came to.
package COM.FutureTense.Servlet;

public class ServletRequest
{
	private final String scheme;
	private final String serverName;
	private final int serverPort;

	public ServletRequest(String scheme, String serverName, int serverPort)
	{
		this.scheme = scheme;
		this.serverName = serverName;
		this.serverPort = serverPort;
	}

	public String getScheme()
	{
		return scheme;
	}

	public String getServerName()
	{
		return serverName;
	}

	public int getServerPort()
	{
		return serverPort;
	}
}
