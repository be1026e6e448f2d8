/*
 * Exposes publishing-target management as static commands, each taking the request context and an
 * argument list and returning null. Every command has the same shape: wrap the arguments in a
 * dispatcher, get a manager from PubTargetManagerFactory, read arguments through the dispatcher,
 * call the manager, then clear the error number. Any exception goes to processException along with
 * the command's label. Results come back through the context, not the return value: Create and
 * Load store a target object and a serverAddress variable, and Find hands its matches to
 * setObjectArray.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.interfaces.IPubTargetManager;
import com.zalralix.xcelerate.interfaces.PubTargetManagerFactory;
import com.zalralix.xcelerate.publish.DeliveryType;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class PubTargetManagerDispatcher extends BaseDispatcher
{
	protected static final String ACLLIST	       = "ACLLIST";
	protected static final String ID	       = "ID";
	protected static final String PUBID	       = "PUBID";
	protected static final String DELIVERYTYPE    = "DELIVERYTYPE";
	protected static final String FILTERFORAPPROVAL = "FILTERFORAPPROVAL";
	protected static final String FILTERFORPUBLISH = "FILTERFORPUBLISH";

	public PubTargetManagerDispatcher()
	{
		super();
	}
	
	public PubTargetManagerDispatcher(ICS ics, FTValList argList)
	{
		super(ics,argList);
	}
	
	public static String Install(ICS ics, FTValList argList)
	{
		PubTargetManagerDispatcher dispatcher = new PubTargetManagerDispatcher(ics,argList);
		try
		{
			IPubTargetManager pubtgtmgr = PubTargetManagerFactory.make(ics);
			String sAclList = dispatcher.getRequiredString(ACLLIST);
			pubtgtmgr.install(sAclList);
			// Reached only if the manager call returned without throwing; the same holds for the
			// ClearErrno in each command.
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e, "Install");
		}
		return null;
	}
	
  	public static String Upgrade(ICS ics, FTValList argList)
	{
		PubTargetManagerDispatcher dispatcher = new PubTargetManagerDispatcher(ics,argList);
		try
		{
			IPubTargetManager pubtgtmgr = PubTargetManagerFactory.make(ics);
			pubtgtmgr.upgrade();
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e, "Upgrade");
		}
		return null;
	}
	
	public static String InstallSites(ICS ics, FTValList argList)
	{
		PubTargetManagerDispatcher dispatcher = new PubTargetManagerDispatcher(ics,argList);
		try
		{
			IPubTargetManager pubtgtmgr = PubTargetManagerFactory.make(ics);
			String sAclList = dispatcher.getRequiredString(ACLLIST);
			pubtgtmgr.installsites(sAclList);
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e, "InstallSites");
		}
		return null;
	}
	
	public static String Deinstall(ICS ics, FTValList argList)
	{
		PubTargetManagerDispatcher dispatcher = new PubTargetManagerDispatcher(ics,argList);
		try
		{
			IPubTargetManager pubtgtmgr = PubTargetManagerFactory.make(ics);
			pubtgtmgr.deinstall();
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e, "DeInstall");
		}
		return null;
	}
	
	public static String Create(ICS ics, FTValList argList)
	{
		PubTargetManagerDispatcher dispatcher = new PubTargetManagerDispatcher(ics,argList);
		try
		{
			IPubTargetManager pubtgtmgr = PubTargetManagerFactory.make(ics);
			// The target is stored under the OBJVARNAME name and the error number cleared before
			// the host address is looked up, so if getLocalHost throws, both are already done when
			// processException runs.
			ics.SetObj(dispatcher.getRequiredString("OBJVARNAME"), pubtgtmgr.create());
			ics.ClearErrno();
			// serverAddress gets the local host's IP address in text form.
			String saddress = InetAddress.getLocalHost().getHostAddress();
			ics.SetVar("serverAddress", saddress);
		}
		catch(Exception e)
		{
			dispatcher.processException(e, "Create");
		}
		return null;
	}
	
	public static String Load(ICS ics, FTValList argList)
	{
		PubTargetManagerDispatcher dispatcher = new PubTargetManagerDispatcher(ics,argList);
		try
		{
			IPubTargetManager pubtgtmgr = PubTargetManagerFactory.make(ics);
			String id = dispatcher.getOptionalString(ID);
			String objName = dispatcher.getRequiredString("OBJVARNAME");
			IPubTarget pubtgt = null;
			// ID takes precedence: when it is present NAME is never read, so NAME is required only
			// when ID is absent.
			if (id!=null)
			{
				pubtgt = pubtgtmgr.loadID(id);
				if ( pubtgt == null )
				{
					// The error number is set first, then this method's own catch block takes the
					// AssetException and hands it to processException as a Load failure. The NAME
					// branch below reports the same INVALID_ID code.
					ics.SetErrno(XcelErrorCode.INVALID_ID);
					throw new AssetException("No PubTarget with id:"+id);
				}
			}
			else
			{
				pubtgt = pubtgtmgr.loadName(dispatcher.getRequiredString("NAME"));
				if ( pubtgt == null )
				{
					ics.SetErrno(XcelErrorCode.INVALID_ID);
					throw new AssetException("No PubTarget with name:"+dispatcher.getRequiredString("NAME"));
				}
			}
			ics.SetObj(objName, pubtgt);
			ics.ClearErrno();
			String saddress = InetAddress.getLocalHost().getHostAddress();
			ics.SetVar("serverAddress", saddress);
		}
		catch(Exception e)
		{
			dispatcher.processException(e, "Load");
		}
		return null;
	}

	public static String Save(ICS ics, FTValList argList)
	{
		PubTargetManagerDispatcher dispatcher = new PubTargetManagerDispatcher(ics,argList);
		try
		{
			IPubTargetManager pubtgtmgr = PubTargetManagerFactory.make(ics);
			// Anything other than an IPubTarget under OBJECT fails this cast with
			// ClassCastException, which reaches processException like any other error.
			pubtgtmgr.save((IPubTarget)dispatcher.getRequiredObject("OBJECT"));
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e, "Save");
		}
		return null;
	}

	public static String Delete(ICS ics, FTValList argList)
	{
		PubTargetManagerDispatcher dispatcher = new PubTargetManagerDispatcher(ics,argList);
		try
		{
			IPubTargetManager pubtgtmgr = PubTargetManagerFactory.make(ics);
			pubtgtmgr.delete(dispatcher.getRequiredString(ID));
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e, "Delete");
		}
		return null;
	}

	public static String Find(ICS ics, FTValList argList)
	{
		PubTargetManagerDispatcher dispatcher = new PubTargetManagerDispatcher(ics,argList);
		try
		{
			IPubTargetManager pubtgtmgr = PubTargetManagerFactory.make(ics);
			String pubid = dispatcher.getOptionalString(PUBID);
			String deliverytype = dispatcher.getOptionalString(DELIVERYTYPE);
			boolean filterForApproval = dispatcher.getOptionalboolean(FILTERFORAPPROVAL, false);
			boolean filterForPublish = dispatcher.getOptionalboolean(FILTERFORPUBLISH,false);
			List<IPubTarget> tlist = new ArrayList<IPubTarget>();
			IPubTarget[] ts = null;
			// DELIVERYTYPE may list several type names separated by commas. Each name maps to ids,
			// which may themselves be comma-separated, and findMatching runs once per id. For
			// example, "a,b" where a maps to "3,7" and b to "5" gives three queries, for 3, 7 and
			// 5, with results appended in that order.
			if(deliverytype !=null)
			{
				String[] deliverytypes = deliverytype.split(",");
				for(String dt: deliverytypes)
				{
					// The variable now holds the mapped ids; the original DELIVERYTYPE text was
					// already split above and is not read again.
					deliverytype = DeliveryType.GetIdOfType(ics, dt);
					// An unknown type name throws before setObjectArray, so matches already
					// gathered for earlier names are discarded.
					if(deliverytype ==null || deliverytype.length()==0)
						throw new AssetException("deliverytype must be realtime, export, mirror or exportToHTML");
					for(String id: deliverytype.split(","))
					{
						ts = pubtgtmgr.findMatching(pubid,id, filterForApproval, filterForPublish);
						for (IPubTarget t: ts)
							tlist.add(t);
					}
				}
			}
			else
			{
				ts = pubtgtmgr.findMatching(pubid, null,filterForApproval, filterForPublish);
				for(IPubTarget t: ts)
					tlist.add(t);
			}
			dispatcher.setObjectArray(tlist.toArray());
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e, "Find");
		}
		return null;
	}
	
	public static String CanEdit(ICS ics, FTValList argList)
	{
		PubTargetManagerDispatcher dispatcher = new PubTargetManagerDispatcher(ics,argList);
		try
		{
			IPubTargetManager pubtgtmgr = PubTargetManagerFactory.make(ics);
			// Only an exception from canEdit changes what this command reports, through
			// processException.
			pubtgtmgr.canEdit(dispatcher.getRequiredString(ID));
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e, "CanEdit");
		}
		return null;
	}


}
