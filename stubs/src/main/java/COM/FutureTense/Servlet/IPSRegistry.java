// Stand-in for the host's COM.FutureTense.Servlet.IPSRegistry: the application logic (IPS) of the request the current thread serves.
package COM.FutureTense.Servlet;

import COM.FutureTense.Interfaces.IPS;

public class IPSRegistry
{
	private static final IPSRegistry INSTANCE = new IPSRegistry();

	private final ThreadLocal<IPS> current = new ThreadLocal<IPS>();

	public static IPSRegistry getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The IPS the host registered for this thread, or null.
	 */
	public IPS get()
	{
		return current.get();
	}

	/**
	 * The host registers the IPS of the request the thread starts to serve; null clears it.
	 */
	public void set(IPS ips)
	{
		if (ips == null)
			current.remove();
		else
			current.set(ips);
	}
}
