// Stand-in for the maker's remote-access ClientSeed: the base of the seeds a remote client calls. The host hands the
// seed its application (SetAppLogic) and calls Execute, which runs worker() with the session's ICS; the lists a worker
// adds to the output are registered in the ICS and named in the output values.
package com.zalralix.RA;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.IPS;
import COM.FutureTense.Util.ftStatusCode;
import COM.FutureTense.XML.Template.Seed2;

public class ClientSeed implements Seed2
{
	private ICS m_ics;
	private FTValList m_vOut;

	public void SetAppLogic(IPS app)
	{
		m_ics = app.GetICSObject();
	}

	/** Runs worker on the arguments; its status text is the result. */
	public String Execute(FTValList vIn, FTValList vOut)
	{
		m_vOut = vOut;
		ftStatusCode code = new ftStatusCode();
		try
		{
			return worker(m_ics, vIn, new String[0], code);
		}
		finally
		{
			m_vOut = null;
		}
	}

	/**
	 * The seed's work.
	 * @param listnames the lists handed in
	 * @param code status the worker may fill
	 */
	protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code)
	{
		return null;
	}

	/**
	 * Registers the list under name and names it in the output, with the given flag as its value.
	 */
	protected void addListToOutput(ICS ics, IList list, String name, String flag)
	{
		if (list != null)
			list.rename(name);
		ics.RegisterList(name, list);
		if (m_vOut != null)
			m_vOut.setValString(name, flag);
	}
}
