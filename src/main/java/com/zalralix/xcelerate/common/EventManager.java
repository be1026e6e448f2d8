package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.interfaces.NotifiableFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Map;

public class EventManager extends BaseTable implements IEventManager
{

	protected final static String idField = "id";
	protected final static String eventField = "cs_event";
	protected final static String classField = "cs_classname";

	protected final static String DELETE_FROM_ = "DELETE FROM ";
	protected final static String EQUALS = "=";
	protected final static String _AND_ = " AND ";
	protected final static String SELECT_ = "SELECT ";
	protected final static String _FROM_ = " FROM ";
	protected final static String _WHERE_ = " WHERE ";

	public EventManager(ICS ics)
	{
		// All handler mappings live in the CSEvents table.
		super(ics, "CSEvents");
	}

	/**
	 * Installs the table.
	 * <p>
	 * Typical usage:<br>
	 * <blockquote>
	 * <code>EventManager em = new EventManager(ics);<br>
	 * em.install()</code>
	 * </blockquote>
	 *
	 * @exception AssetException error encountered accessing the system
	 */
	@Override
	public void install() throws AssetException
	{
		FTValList list = new FTValList();
		String aclList = "Browser,SiteGod";

		String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String nullDescriptor = " " + nullValue;
		
		String notNullDescriptor = " NOT NULL";


		String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");

		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename",getTableName());
		list.setValString("uploadDir","/");

		list.setValString("colname0", eventField);
		// Both columns are NOT NULL, so every mapping must name both an event and a class.
		list.setValString("colvalue0", varcharValue+"("+255+")" + notNullDescriptor);

		list.setValString("colname1", classField);
		list.setValString("colvalue1", varcharValue+"("+255+")" + notNullDescriptor);
		callCatalogManager(list);


		// The index on the event column serves the per-event lookup in triggerEvent. genID(true)
		// supplies a unique index name.
		executeSQL("CREATE INDEX I"+getICS().genID(true) + " ON " + getTableName() +
		           " (" + eventField + ")");
	}

	/**
	 * Delete the table.
	 * <p>
	 * Typical usage:<br>
	 * <blockquote>
	 * <code>EventManager em = new EventManager(ics);<br>
	 * em.deinstall()</code>
	 * </blockquote>
	 *
	 * @exception AssetException error encountered accessing the system
	 */
	@Override
	public void deinstall() throws AssetException
	{
		AssetException ae = null;
		int errcode = 0;

		/* Delete table */
		FTValList list = new FTValList();
		list.setValString("ftcmd","deletetable");
		list.setValString("tablename",getTableName());
		callCatalogManager(list);

		if (ae != null) {
			getICS().SetErrno(errcode);
			throw ae;
		}

	}



	/**
	 * Add a mapping to the table that identifies a class that is to handle
	 * a particular event.
	 *
	 * @param eventName String naming the event
	 * @param className String naming the class that is to handle the event
	 * @exception AssetException
	 */
	@Override
	public void registerHandler(String eventName, String className)
	    throws AssetException
	{
		/* In case the mapping already exists, remove it. */
		 
		removeHandler(eventName, className);

		/* put the new mapping in */
		FTValList list = new FTValList();

		// The same pair was just deleted, so each event and class pair is stored at most once.
		list.setValString("ftcmd","addrow");
		list.setValString("tablename", getTableName());
		list.setValString(eventField,eventName);
		list.setValString(classField,className);
		callCatalogManager(list);
		
	}


	/* Iterate through the list of implementing classes associated with
	 * this event, invoking each one in the order in which
	 * they appear in the table. */
	@Override
	public IRollbackObject triggerEvent(String eventName, Map args)
	    throws AssetException
	{
		IList x = querySQL(SELECT_ + classField + _FROM_ + getTableName() +
		                   _WHERE_ + eventField + EQUALS + quoteSQLString(eventName));
		int i;
		RollbackDescription desc = new RollbackDescription(getICS());

		try
		{
			// Rows are numbered from 1, and moveToRow returns false past the last row, which ends
			// the loop. An event with no handlers returns an empty rollback description.
			for (i = 0; x.moveToRow(3,i + 1); i++)
			{
				/* for each row, */
				String className = x.getValue(classField);
				/* find the class and invoke it with the given event and arguments */
				INotifiable n = NotifiableFactory.make(getICS(),className);
				// Each handler's rollback is collected so that a later failure can undo the
				// handlers that already ran.
				desc.addRollback(n.notify(eventName,args));
			}
			return desc;

		}
		/* if there's any problems along the way, perform a rollback on the events that went ok */
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
			try 
			{
				// If the undo fails, that failure is dropped so the original error is the one
				// reported.
				desc.undoAction();
			}
			catch (AssetException ae)
			{
				/* nothing more can be done here */
			}
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
		catch (AssetException ae)
		{
			// The error number is saved before undoing, because the undo can change it. It is
			// restored after the undo, whether or not the undo itself fails.
			int errno = getICS().GetErrno();
			try 
			{
				desc.undoAction();
			}
			catch (AssetException undoFailed)
			{
				/* ignore it. We failed, but the original problem is first priority. */
			}
			getICS().SetErrno(errno);
			throw ae;
		}

	}
	
	/* Remove the row in the event table for the event/class mapping 
	 * given */
	@Override
	public void removeHandler(String eventName, String className)
	    throws AssetException
	{
		// Only the exact event and class pair is removed. Other handlers for the same event stay.
		executeSQL(DELETE_FROM_ + getTableName() + _WHERE_ + eventField + EQUALS +
		           quoteSQLString(eventName) + _AND_ + classField + EQUALS +
		           quoteSQLString(className));
	}
	
	/* Remove the rows in the event table for the event
	 * given */
	@Override
	public void removeEvent(String eventName)
	    throws AssetException
	{
		// This removes every handler mapped to the event.
		executeSQL(DELETE_FROM_ + getTableName() + _WHERE_ + eventField + EQUALS +
		           quoteSQLString(eventName));
	}
	


}
