package com.zalralix.xcelerate.startmenu;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IProcessList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * NOT THREAD SAFE
 * This class is not implemented in a thread safe way, therefore
 * it's instances should not be shared between threads.
 */
public class ProcessList implements Serializable, IProcessList
{
	
	@Override
	public void scatter(ICS ics, String prefix)
	{
		String[] sites = getAllProcessIDs();
		int count = 0;
		// Writes {prefix}processTotal and {prefix}process0..N-1; gather reads the same names.
		ics.SetVar(prefix + "process" + "Total", sites.length);
		while (count < sites.length)
		{
			ics.SetVar(prefix + "process" + count, sites[count]);
			count++;
		}
	}
	
	@Override
	public void gather(ICS ics, String prefix)
	{
		int l = 0;
		try
		{
			// A missing or non-numeric total leaves the count at 0, so gather yields an empty
			// list.
			l = Integer.parseInt(ics.GetVar(prefix + "process" + "Total" ));
		}
		catch (Exception e)
		{
	        /* empty catch to eat exception */
		}
		int i = 0;
		// Existing entries are dropped first, so gather replaces the contents rather than merging.
		hashtable.clear();
		while (i < l)
		{
			String x = ics.GetVar(prefix + "process" + i);
			hashtable.put(x, x);
			i++;
		}
	}
	
	
	public ProcessList() 
	{
		super();
	}


	private static final long serialVersionUID = 7355797152364265616L;

	/**
	 * Keys and values are the same process id, so adding an id twice keeps one entry. Hashtable
	 * rejects null, so a null id throws NullPointerException.
	 */
	private Hashtable hashtable = new Hashtable();

	@Override
	public Object clone()
	{
		ProcessList rval = new ProcessList();
		rval.hashtable = (Hashtable)hashtable.clone();
		return rval;
	}
	
	/**
	 * The order of the returned ids follows Hashtable enumeration, not insertion order.
	 */
	@Override
	public String[] getAllProcessIDs()
	{
		//are we going to have to worry about multiple calls on this
		//that will not reflect updates to the list during this time?
		String[] rval = new String[hashtable.size()];
		int i = 0;
		Enumeration e = hashtable.elements();
		while (e.hasMoreElements())
		{
			rval[i++] = (String)e.nextElement();
		}
		return rval;
	}
	
	
	@Override
	public void addProcessIDs(String[] ids)
	{
		int count = 0;
		while (count < ids.length)
		{
			addProcessID(ids[count]);
			count++;
		}
	}
	
	@Override
	public void addProcessID(String processid)
	{
		hashtable.put(processid, processid);
	}
		
	
	@Override
	public void deleteProcessID(String processID)
	{
		hashtable.remove(processID);
	}

	@Override
	public void clearProcessIDs()
	{
		hashtable.clear();
	}
}
