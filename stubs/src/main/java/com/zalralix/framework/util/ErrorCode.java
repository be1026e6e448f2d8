// Stand-in for the maker's framework ErrorCode: sets, reads and clears the host's errno on the ICS.
package com.zalralix.framework.util;

import COM.FutureTense.Interfaces.ICS;

public class ErrorCode
{
	/** errno for an event listener that failed */
	public static final int m_iEventFailed = -10008;

	public static void Set(ICS ics, int iErrno)
	{
		ics.SetErrno(iErrno);
	}

	/**
	 * Sets errno and keeps the message as the next free errdetailN variable (errdetail1, errdetail2, ...).
	 */
	public static void Set(ICS ics, int iErrno, String sDetail)
	{
		ics.SetErrno(iErrno);
		if (sDetail != null)
		{
			int i = 1;
			while (ics.GetVar("errdetail" + i) != null && ics.GetVar("errdetail" + i).length() > 0)
				i++;
			ics.SetVar("errdetail" + i, sDetail);
		}
	}

	/** Sets errno and keeps each message as the next free errdetailN variable. */
	public static void Set(ICS ics, int iErrno, String[] aDetails)
	{
		ics.SetErrno(iErrno);
		if (aDetails != null)
		{
			for (String sDetail : aDetails)
				Set(ics, iErrno, sDetail);
		}
	}

	public static int Get(ICS ics)
	{
		return ics.GetErrno();
	}

	/**
	 * Clears errno and the errdetailN variables.
	 */
	public static void Clear(ICS ics)
	{
		ics.ClearErrno();
		for (int i = 1; ics.GetVar("errdetail" + i) != null; i++)
			ics.RemoveVar("errdetail" + i);
	}
}
