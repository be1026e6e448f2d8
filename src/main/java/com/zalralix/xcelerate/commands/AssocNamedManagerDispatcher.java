/*
 * Exposes store-level operations for IAssocNamed objects, from installing the store to publishing
 * through a mirror queue, as static tag handlers. Each handler builds a dispatcher over the ICS
 * context and argument list, asks AssocNamedManagerFactory for a manager for ics, and makes one
 * call on it; no manager is kept between calls. Results go back through ICS: created or loaded
 * objects are placed in the object pool under OBJVARNAME, and search results go through the
 * inherited setObjectArray or setList. Every handler returns null, clears the error number only on
 * success and sends exceptions to processException.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.AssocNamedManagerFactory;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IAssocNamedManager;
import com.zalralix.xcelerate.publish.MirrorQueue;

public class AssocNamedManagerDispatcher extends BaseDispatcher
{
	
	/**
	 * Argument names for the dispatcher's lookups; ACLLIST, ID, PUBID, TYPE, CHILDTYPE, SUBTYPE,
	 * DEPTYPE, ORDER, MIRRORQUEUE and SESSIONID are read by the handlers below, and being
	 * protected they are visible to subclasses.
	 */
	protected static final String ACLLIST = "ACLLIST";
	protected static final String ID = "ID";
	protected static final String PUBID = "PUBID";
	protected static final String TYPE = "TYPE";
	protected static final String CHILDTYPE = "CHILDTYPE";
	protected static final String SUBTYPE = "SUBTYPE";
	protected static final String DEPTYPE = "DEPTYPE";
	protected static final String SUSERNAME = "susername";
	protected static final String SSITE = "ssite";
	protected static final String SASSETTYPE = "sassettype";
	protected static final String SACL = "sacl";
	protected static final String SLISTVAR = "LISTVARNAME";
	protected static final String ORDER = "ORDER";
	protected static final String MIRRORQUEUE = "MIRRORQUEUE";
	protected static final String SESSIONID = "SESSIONID";

    public AssocNamedManagerDispatcher()
	{
        super();
	}

    public AssocNamedManagerDispatcher(ICS ics, FTValList argList)
	{
		super(ics,argList);
	}

	
	public static String Install(ICS ics, FTValList argList)
	{
		AssocNamedManagerDispatcher dispatcher = new AssocNamedManagerDispatcher(ics,argList);
		try
		{
			IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
			// The ACL list is required and passed to install as a single unparsed string.
			String sAclList = dispatcher.getRequiredString(ACLLIST);
			we.install(sAclList);
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"Install");
		}
		return null;
	}
	public static String Deinstall(ICS ics, FTValList argList)
	{
		AssocNamedManagerDispatcher dispatcher = new AssocNamedManagerDispatcher(ics,argList);
		try
		{
			IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
			we.deinstall();
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"DeInstall");
		}
		return null;
	}
	public static String Create(ICS ics, FTValList argList)
	{
		AssocNamedManagerDispatcher dispatcher = new AssocNamedManagerDispatcher(ics,argList);
		try
		{
			IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
			// The object from create is only placed in the ICS object pool under OBJVARNAME; Save
			// is the handler here that takes such an object back, through OBJECT.
			ics.SetObj(dispatcher.getRequiredString("OBJVARNAME"),we.create());
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"Create");
		}
		return null;
	}
	public static String Load(ICS ics, FTValList argList)
	{
		AssocNamedManagerDispatcher dispatcher = new AssocNamedManagerDispatcher(ics,argList);
		try
		{
			IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
			// ID takes precedence: when both ID and NAME are given, NAME is not read, and NAME is
			// required only when ID is absent, so ID=null with NAME=Related loads by name.
			String id = dispatcher.getOptionalString("ID");
			String objName = dispatcher.getRequiredString("OBJVARNAME");
			if(id != null)
					ics.SetObj(objName,we.loadID(id));
			else{
						ics.SetObj(objName ,we.loadName(dispatcher.getRequiredString("NAME")));
			}
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"Load");
		}
		return null;
	}
	public static String Save(ICS ics, FTValList argList)
	{
		AssocNamedManagerDispatcher dispatcher = new AssocNamedManagerDispatcher(ics,argList);
		try
		{
			IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
			// OBJECT must be an IAssocNamed, such as one put in the pool by Create or Load; a
			// different type fails the cast inside the try and goes to processException.
			we.save((IAssocNamed)dispatcher.getRequiredObject("OBJECT"));
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"Save");
		}
		return null;
	}
	public static String Delete(ICS ics, FTValList argList)
	{
		AssocNamedManagerDispatcher dispatcher = new AssocNamedManagerDispatcher(ics,argList);
		try
		{
			IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
			// Delete reads the ID constant while Load uses the literal "ID"; both name the same
			// argument.
			we.delete(dispatcher.getRequiredString(ID));
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"Delete");
		}
		return null;
	}
	public static String Find(ICS ics, FTValList argList)
	{
		AssocNamedManagerDispatcher dispatcher = new AssocNamedManagerDispatcher(ics,argList);
		try
		{
			IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
			// Every filter is optional and passed as null when missing; the argument order must
			// match getItems: TYPE, CHILDTYPE, SUBTYPE, NAME, DEPTYPE, ORDER.
			dispatcher.setObjectArray(
				we.getItems(
					dispatcher.getOptionalString(TYPE)
					,dispatcher.getOptionalString(CHILDTYPE)
					,dispatcher.getOptionalString(SUBTYPE)
					,dispatcher.getOptionalString("NAME")
					,dispatcher.getOptionalString(DEPTYPE)
					,dispatcher.getOptionalString(ORDER)
					));
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"Find");
		}
		return null;
	}
	public static String List(ICS ics, FTValList argList)
	{
		AssocNamedManagerDispatcher dispatcher = new AssocNamedManagerDispatcher(ics,argList);
		try
		{
			IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
			// Unlike Find, List also passes PUBID, read as an optional long, in fourth place, and
			// returns the result through setList rather than setObjectArray.
			dispatcher.setList(
				we.getList(
					dispatcher.getOptionalString(TYPE)
					,dispatcher.getOptionalString(CHILDTYPE)
					,dispatcher.getOptionalString(SUBTYPE)
                    ,dispatcher.getOptionalLong(PUBID)
					,dispatcher.getOptionalString("NAME")
					,dispatcher.getOptionalString(DEPTYPE)
					,dispatcher.getOptionalString(ORDER)
					));
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"List");
		}
		return null;
	}

    public static String Publish(ICS ics, FTValList argList)
	{
		AssocNamedManagerDispatcher dispatcher = new AssocNamedManagerDispatcher(ics,argList);
		try
		{
			IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
            // The entries to mirror come from the dispatcher's default required string array
            // rather than a named argument, and the MirrorQueue comes from
            // getRequiredObject(MIRRORQUEUE) instead of the explicit ics.GetObj lookup and null
            // check used in AssetTypeDispatcher.PublishAssetTypes.
            we.mirrorObjects(
                    dispatcher.getRequiredStringArray()
                    ,(MirrorQueue) dispatcher.getRequiredObject(MIRRORQUEUE)
					);
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"Publish");
		}
		return null;
	}

    public static String SaveObjects(ICS ics, FTValList argList)
	{
		AssocNamedManagerDispatcher dispatcher = new AssocNamedManagerDispatcher(ics,argList);
		try
		{
			IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
            // SESSIONID is the only argument and is passed unchanged to saveMirroredObjects.
            we.saveMirroredObjects(dispatcher.getRequiredString(SESSIONID));
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"SaveObjects");
		}
		return null;
	}
}
