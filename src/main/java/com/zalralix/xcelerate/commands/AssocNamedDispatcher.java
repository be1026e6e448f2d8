/*
 * Exposes the property accessors of an IAssocNamed object as static tag handlers. Each handler
 * builds an AssocNamedDispatcher over the ICS context and argument list, gets the target through
 * getInstanceObject, reads its arguments with the inherited getRequired helpers and makes one call
 * on the object. Getters write the result into the variable named by VARNAME through the object's
 * own setVar. Setters take their value from getRequiredString() with no argument name. Every
 * handler returns null, clears the ICS error number only after the call succeeds, and sends any
 * exception, including a failed cast to IAssocNamed, to processException with an operation label.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.ISubtypeList;

public class AssocNamedDispatcher extends BaseDispatcher
{
	public static final String VALUENAME = "valuename";
	public static final String EXCLUDESTR = "excludestr";
	public static final String NAME = "NAME";

	/**
	 * Binds the dispatcher to this request so the inherited helpers read from argList; every
	 * static handler below uses this constructor.
	 */
	public AssocNamedDispatcher(ICS ics, FTValList argList)
	{
		super(ics,argList);
	}

    /**
     * Builds an unbound dispatcher; none of the handlers in this class call it.
     */
    public AssocNamedDispatcher()
	{
        super();
	}

	public static String GetID(ICS ics, FTValList argList)
	{
		AssocNamedDispatcher dispatcher = new AssocNamedDispatcher(ics,argList);
		try
		{
			// The target is fetched and cast before VARNAME is read; if either step throws, getID
			// is never called and the exception goes to processException.
			IAssocNamed ws = (IAssocNamed) dispatcher.getInstanceObject();
			String varname = dispatcher.getRequiredString("VARNAME");
			
			String value = ws.getID();

			// The value is stored with the object's setVar rather than ics.SetVar, so how the
			// variable is written depends on the IAssocNamed implementation.
			ws.setVar(ics,varname,value);
            // ClearErrno is reached only on the success path, after the value has been stored; on
            // failure the error state is left to processException.
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"GetID");
		}
		return null;
	}
	public static String setName(ICS ics, FTValList argList)
	{
		AssocNamedDispatcher dispatcher = new AssocNamedDispatcher(ics,argList);
		try
		{
			IAssocNamed ws = (IAssocNamed) dispatcher.getInstanceObject();
			// The value comes from the dispatcher's default required argument rather than a named
			// one; setDescription, setType, setChildType and setDepType read their value the same
			// way.
			String sName = dispatcher.getRequiredString();
			ws.setName(sName);
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"setName");
		}
		return null;
	}
	public static String GetName(ICS ics, FTValList argList)
	{
		AssocNamedDispatcher dispatcher = new AssocNamedDispatcher(ics,argList);
		try
		{
			IAssocNamed ws = (IAssocNamed) dispatcher.getInstanceObject();
			// Same flow as GetID: VARNAME is read first, then the getter is called and its result
			// stored under that variable name.
			String varname = dispatcher.getRequiredString("VARNAME");
			
			String value = ws.getName();
			
			ws.setVar(ics,varname,value);
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"GetName");
		}
		return null;
	}

	public static String setDescription(ICS ics, FTValList argList)
	{
		AssocNamedDispatcher dispatcher = new AssocNamedDispatcher(ics,argList);
		try
		{
			IAssocNamed ws = (IAssocNamed) dispatcher.getInstanceObject();
			String sName = dispatcher.getRequiredString();
			ws.setDescription(sName);
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"setDescription");
		}
		return null;
	}
	public static String GetDescription(ICS ics, FTValList argList)
	{
		AssocNamedDispatcher dispatcher = new AssocNamedDispatcher(ics,argList);
		try
		{
			IAssocNamed ws = (IAssocNamed) dispatcher.getInstanceObject();
			String varname = dispatcher.getRequiredString("VARNAME");
			
			String value = ws.getDescription();
			
			ws.setVar(ics,varname,value);
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"GetDescription");
		}
		return null;
	}
	public static String setType(ICS ics, FTValList argList)
	{
		AssocNamedDispatcher dispatcher = new AssocNamedDispatcher(ics,argList);
		try
		{
			IAssocNamed ws = (IAssocNamed) dispatcher.getInstanceObject();
			String sName = dispatcher.getRequiredString();
			// The string is passed to setType as given; nothing here checks it against known
			// types.
			ws.setType(sName);
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"setAssetType");
		}
		return null;
	}
	public static String GetType(ICS ics, FTValList argList)
	{
		AssocNamedDispatcher dispatcher = new AssocNamedDispatcher(ics,argList);
		try
		{
			IAssocNamed ws = (IAssocNamed) dispatcher.getInstanceObject();
			String varname = dispatcher.getRequiredString("VARNAME");
			
			String value = ws.getType();
			
			ws.setVar(ics,varname,value);
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"GetASsetType");
		}
		return null;
	}

	public static String setChildType(ICS ics, FTValList argList)
	{
		AssocNamedDispatcher dispatcher = new AssocNamedDispatcher(ics,argList);
		try
		{
			IAssocNamed ws = (IAssocNamed) dispatcher.getInstanceObject();
			String sName = dispatcher.getRequiredString();
			ws.setChildType(sName);
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"setChildAssetType");
		}
		return null;
	}
	public static String GetChildType(ICS ics, FTValList argList)
	{
		AssocNamedDispatcher dispatcher = new AssocNamedDispatcher(ics,argList);
		try
		{
			IAssocNamed ws = (IAssocNamed) dispatcher.getInstanceObject();
			// GetChildType and GetDepType follow the GetID flow with their own getter.
			String varname = dispatcher.getRequiredString("VARNAME");
			
			String value = ws.getChildType();
			
			ws.setVar(ics,varname,value);
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"GetASsetType");
		}
		return null;
	}

	public static String setDepType(ICS ics, FTValList argList)
	{
		AssocNamedDispatcher dispatcher = new AssocNamedDispatcher(ics,argList);
		try
		{
			IAssocNamed ws = (IAssocNamed) dispatcher.getInstanceObject();
			String sName = dispatcher.getRequiredString();
			ws.setDepType(sName);
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"setDepType");
		}
		return null;
	}
	public static String GetDepType(ICS ics, FTValList argList)
	{
		AssocNamedDispatcher dispatcher = new AssocNamedDispatcher(ics,argList);
		try
		{
			IAssocNamed ws = (IAssocNamed) dispatcher.getInstanceObject();
			String varname = dispatcher.getRequiredString("VARNAME");
			
			String value = ws.getDepType();
			
			ws.setVar(ics,varname,value);
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"GetDepType");
		}
		return null;
	}
	public static String SetSubtypes(ICS ics,FTValList argList)
	{
		AssocNamedDispatcher dispatcher = new AssocNamedDispatcher(ics,argList);
		try
		{
			IAssocNamed ws = (IAssocNamed) dispatcher.getInstanceObject();
			
			// OBJECT must hold an ISubtypeList; any other object fails the cast, and the
			// ClassCastException is handled by processException like other failures.
			ws.setSubtypes((ISubtypeList)dispatcher.getRequiredObject("OBJECT"));
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"SubTypes");
		}
		return null;
	}
	public static String GetSubtypes(ICS ics,FTValList argList)
	{
		AssocNamedDispatcher dispatcher = new AssocNamedDispatcher(ics,argList);
		try
		{
			IAssocNamed ws = (IAssocNamed) dispatcher.getInstanceObject();
			
			// The subtype list goes into the ICS object pool under the name in OBJVARNAME, not
			// into a string variable, so later tags can fetch it by that name.
			ics.SetObj(dispatcher.getRequiredString("OBJVARNAME"),
				ws.getSubtypes());
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"GetSites");
		}
		return null;
	}
	public static String Scatter(ICS ics,FTValList argList)
	{
		AssocNamedDispatcher dispatcher = new AssocNamedDispatcher(ics,argList);
		try
		{
			IAssocNamed ws = (IAssocNamed) dispatcher.getInstanceObject();
			
			String sPrefix = dispatcher.getRequiredString("PREFIX");
			// Only the prefix is passed, so which ICS variables the object writes is decided by
			// its scatter implementation.
			ws.scatter(ics,sPrefix);
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"Scatter");
		}
		return null;
	}
	public static String Gather(ICS ics,FTValList argList)
	{
		AssocNamedDispatcher dispatcher = new AssocNamedDispatcher(ics,argList);
		try
		{
			IAssocNamed ws = (IAssocNamed) dispatcher.getInstanceObject();
			
			String sPrefix = dispatcher.getRequiredString("PREFIX");
			// Gather takes the same PREFIX argument as Scatter; only the call on the object
			// differs.
			ws.gather(ics,sPrefix);
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"Gather");
		}
		return null;
	}
	public static String AppliesToSubtype(ICS ics,FTValList argList)
	{
		AssocNamedDispatcher dispatcher = new AssocNamedDispatcher(ics,argList);
		try
		{
			IAssocNamed assoc = (IAssocNamed) dispatcher.getInstanceObject();
	
			String SSubtype = dispatcher.getRequiredString("SUBTYPE");
				// The boolean result is handed to the inherited setboolean rather than stored
				// under a VARNAME variable as the getters do.
				boolean bApply = assoc.appliesToSubtype(dispatcher.getRequiredString("SUBTYPE"));
				dispatcher.setboolean(bApply);
            ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"AppliesToSubtype");
		}
		return null;
	}

}
