// Stand-in for the maker's basic library NameBasedPersistentListenerRegistry: the listeners of an event kind, kept by
// class name in the column "name" of a table of their own; each dispatch makes a new listener of every class listed.
package com.zalralix.basic.event;

import java.util.ArrayList;
import java.util.List;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.event.Listener;
import com.ralbevex.cs.core.event.ListenerRegistry;

public class NameBasedPersistentListenerRegistry<L extends Listener<?>> implements ListenerRegistry<L>
{
	private final String storageTable;

	public NameBasedPersistentListenerRegistry(String storageTable)
	{
		this.storageTable = storageTable;
	}

	/** a new listener of each class named in the table, in the table's order; none when the table is empty or missing */
	@SuppressWarnings("unchecked")
	public List<L> getListeners()
	{
		List<L> listeners = new ArrayList<L>();
		ICS ics;
		try
		{
			ics = Factory.newCS();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("no session for the listeners of " + storageTable, e);
		}
		IList rows = ics.SQL(storageTable, "SELECT name FROM " + storageTable + " ORDER BY name", null, -1, false, new StringBuffer());
		try
		{
			for (int r = 1; rows != null && rows.moveTo(r); r++)
			{
				String className = rows.getValue("name");
				try
				{
					listeners.add((L) Class.forName(className.trim()).getDeclaredConstructor().newInstance());
				}
				catch (ReflectiveOperationException e)
				{
					ics.LogMsg("Listener " + className + " registered in " + storageTable + " cannot be made: " + e);
				}
			}
		}
		catch (NoSuchFieldException e)
		{
			ics.LogMsg(storageTable + " has no column name");
		}
		return listeners;
	}
}
