package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IUserList;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A class for managing a list of user IDs.
 * 
 * <p><b>Description:</b><br> 
 * Provides an interface for managing list of user IDs.
 * This class provides get(), a add(), an delete() method for the users contained by this list.
 * 
 * @see com.zalralix.xcelerate.interfaces.IUserList
 *
 */
 
public class UserList implements IUserList 
{
	private Hashtable hashtable;

	public UserList()
	{
		hashtable = new Hashtable();
	}

	public void scatter(ICS ics, String vartag)
	{
		StringBuffer buf = new StringBuffer();
		String[] userarray = get();

		ics.SetVar(vartag+"user"+"Total", Integer.toString(userarray.length));
		for (int x=0; x<userarray.length; x++) {
			ics.SetVar(vartag+"user"+x, userarray[x]);
		}
	}

	public void gather(ICS ics, String vartag)
	{
		hashtable.clear();

		int total = 0;
		try {
			total = Integer.parseInt(ics.GetVar(vartag+"user"+"Total"));
		} catch(Exception e) {
		}
		String userid = null;
		for (int x=0; x<total; x++) {
			userid = ics.GetVar(vartag+"user"+x);
			if (userid != null)
				hashtable.put(userid, userid);
		}
	}

	public Object clone()
	{
		UserList rval = new UserList();
		rval.hashtable = (Hashtable) this.hashtable.clone();
		return rval;
	}

	public String[] get()
	{
		String[] rval = new String[hashtable.size()];
		Enumeration e = hashtable.elements();
		int i = 0;

		while (e.hasMoreElements()) {
			String id = (String) e.nextElement();
			rval[i++] = id;
		}

		return rval;
	}

	public void add(String userID)
	{
		hashtable.put(userID, userID);
	}

	public void delete(String userID)
	{
		hashtable.remove(userID);
	}

	public void clear()
	{
		hashtable.clear();
	}
}
