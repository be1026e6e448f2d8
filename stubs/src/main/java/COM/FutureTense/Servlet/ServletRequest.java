// Stand-in for the host's COM.FutureTense.Servlet.ServletRequest: the host's servlet-side view of the request an ICS serves (what ICS.getIServlet() hands out), over the container's HttpServletRequest.
package COM.FutureTense.Servlet;

import javax.servlet.http.HttpServletRequest;

public class ServletRequest
{
	private final HttpServletRequest request;

	public ServletRequest(HttpServletRequest request)
	{
		this.request = request;
	}

	public String getScheme()
	{
		return request.getScheme();
	}

	public String getServerName()
	{
		return request.getServerName();
	}

	public int getServerPort()
	{
		return request.getServerPort();
	}
}
