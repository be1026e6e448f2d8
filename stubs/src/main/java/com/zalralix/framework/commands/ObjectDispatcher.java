// Stand-in for the maker's framework ObjectDispatcher: the generic object tag commands. Each calls, through reflection,
// the static method of the same name on the class named by CLASS (ARG1, when given, is its last String argument, the
// object's type), keeps objects in the ICS under NAME and lists under LIST, and reports through errno.
// CheckIn is the host's command on the object kept as NAME.
package com.zalralix.framework.commands;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.interfaces.IAbstractObject;
import com.zalralix.framework.objects.AbstractNode;
import com.zalralix.framework.util.ErrorCode;

public class ObjectDispatcher extends Dispatcher
{
	/** the arguments the commands read themselves; the rest of a List call's arguments are its criteria */
	private static final String[] RESERVED = { "CLASS", "ARG1", "NAME", "LIST", "ORDER", "TYPE", "OBJECTID", "OBJECTVERSION",
			"OBJECTTYPE", "FIELD", "VALUE", "CHECKOUT", "CODE", "UPLOADDIR", "ACLLIST", "TRACK", "REVISIONS", "REVISION", "OUTPUT" };

	/** Makes a new object (static Create) and keeps it as NAME. */
	public static String Create(ICS ics, FTValList vIn)
	{
		String sName = required(ics, vIn, "NAME");
		if (sName == null)
			return null;
		Object o = invoke(ics, vIn, "Create", new Class[] { ICS.class }, new Object[] { ics });
		if (o != null)
			SetObj(ics, sName, o);
		return null;
	}

	/**
	 * Loads an object as NAME: by OBJECTID or NODEID (OBJECTVERSION, CHECKOUT) through static Load(ICS, Long, Integer, boolean)
	 * (a tree node through static Load(ICS, Long)),
	 * or by FIELD/VALUE through static Load(ICS, String, String).
	 */
	public static String Load(ICS ics, FTValList vIn)
	{
		String sName = required(ics, vIn, "NAME");
		if (sName == null)
			return null;
		ClearObj(ics, sName);
		Object o;
		String sId = vIn.getValString("OBJECTID") != null ? vIn.getValString("OBJECTID") : vIn.getValString("NODEID");
		if (sId != null)
		{
			Long id = toLong(ics, sId, -10006);
			Integer version = null;
			if (vIn.getValString("OBJECTVERSION") != null && vIn.getValString("OBJECTVERSION").length() > 0)
			{
				Long v = toLong(ics, vIn.getValString("OBJECTVERSION"), -10007);
				if (v == null)
					return null;
				version = Integer.valueOf(v.intValue());
			}
			if (id == null)
				return null;
			// A tree node is loaded by its node id alone, through static Load(ICS, Long).
			if (isNode(vIn))
				o = invoke(ics, vIn, "Load", new Class[] { ICS.class, Long.class }, new Object[] { ics, id }, false);
			else
				o = invoke(ics, vIn, "Load", new Class[] { ICS.class, Long.class, Integer.class, boolean.class },
					new Object[] { ics, id, version, Boolean.valueOf(IsTrue(vIn, "CHECKOUT")) });
		}
		else
		{
			String sField = required(ics, vIn, "FIELD");
			String sValue = sField == null ? null : required(ics, vIn, "VALUE");
			if (sValue == null)
				return null;
			o = invoke(ics, vIn, "Load", new Class[] { ICS.class, String.class, String.class }, new Object[] { ics, sField, sValue });
		}
		if (o != null)
			SetObj(ics, sName, o);
		else if (ics.GetErrno() == 0)
			ErrorCode.Set(ics, -101);
		return null;
	}

	/** Lists the objects (static List(ICS, FTValList, String order)) whose fields equal the other arguments, as LIST. */
	public static String List(ICS ics, FTValList vIn)
	{
		String sList = required(ics, vIn, "LIST");
		if (sList == null)
			return null;
		FTValList criteria = new FTValList();
		for (Enumeration e = vIn.keys(); e.hasMoreElements();)
		{
			String k = (String) e.nextElement();
			if (!isReserved(k) && !k.startsWith("_"))
				criteria.setValString(k.toLowerCase(), vIn.getValString(k));
		}
		for (int i = 1; vIn.getValString("FIELD" + i) != null; i++)
			criteria.setValString(vIn.getValString("FIELD" + i), vIn.getValString("VALUE" + i));
		if (vIn.getValString("FIELD") != null)
			criteria.setValString(vIn.getValString("FIELD"), vIn.getValString("VALUE"));
		Object o = invoke(ics, vIn, "List", new Class[] { ICS.class, FTValList.class, String.class },
				new Object[] { ics, criteria, vIn.getValString("ORDER") });
		register(ics, sList, (IList) o);
		return null;
	}

	/** Creates the class's tables: static Install(ICS, Vector, String uploadDir, String aclList, boolean track). */
	public static String Install(ICS ics, FTValList vIn)
	{
		Object o = invoke(ics, vIn, "Install", new Class[] { ICS.class, Vector.class, String.class, String.class, boolean.class },
				new Object[] { ics, new Vector(), vIn.getValString("UPLOADDIR"), vIn.getValString("ACLLIST"),
						Boolean.valueOf(IsTrue(vIn, "TRACK")) });
		status(ics, o);
		return null;
	}

	/** Drops the class's tables: static Deinstall(ICS). */
	public static String Deinstall(ICS ics, FTValList vIn)
	{
		status(ics, invoke(ics, vIn, "Deinstall", new Class[] { ICS.class }, new Object[] { ics }));
		return null;
	}

	/** static Track(ICS, String uploadDir, int revisions) */
	public static String Track(ICS ics, FTValList vIn)
	{
		String sRevisions = vIn.getValString("REVISIONS");
		Long revisions = sRevisions == null ? Long.valueOf(0) : toLong(ics, sRevisions, -10004);
		if (revisions == null)
			return null;
		status(ics, invoke(ics, vIn, "Track", new Class[] { ICS.class, String.class, int.class },
				new Object[] { ics, vIn.getValString("UPLOADDIR"), Integer.valueOf(revisions.intValue()) }));
		return null;
	}

	/** static Untrack(ICS) */
	public static String Untrack(ICS ics, FTValList vIn)
	{
		status(ics, invoke(ics, vIn, "Untrack", new Class[] { ICS.class }, new Object[] { ics }));
		return null;
	}

	/** static CheckOut(ICS, type, Long id, Integer version) */
	public static String CheckOut(ICS ics, FTValList vIn)
	{
		return revisionCommand(ics, vIn, "CheckOut", "OBJECTVERSION");
	}

	/** static DeleteRevision(ICS, type, Long id, Integer revision) */
	public static String DeleteRevision(ICS ics, FTValList vIn)
	{
		return revisionCommand(ics, vIn, "DeleteRevision", "REVISION");
	}

	/** static RollBack(ICS, type, Long id, Integer version, int revision) */
	public static String RollBack(ICS ics, FTValList vIn)
	{
		Long id = toLong(ics, required(ics, vIn, "OBJECTID"), -10006);
		Long revision = toLong(ics, required(ics, vIn, "REVISION"), -10004);
		if (id == null || revision == null)
			return null;
		Integer version = vIn.getValString("OBJECTVERSION") == null ? null : Integer.valueOf(vIn.getValString("OBJECTVERSION"));
		status(ics, invoke(ics, vIn, "RollBack", new Class[] { ICS.class, String.class, Long.class, Integer.class, int.class },
				new Object[] { ics, vIn.getValString("ARG1"), id, version, Integer.valueOf(revision.intValue()) }, false));
		return null;
	}

	/**
	 * The children of the node object NAME, or of the node of the object NAME (OBJECTTYPE, OBJECTID, OBJECTVERSION, CODE
	 * filter them), as LIST.
	 */
	public static String Children(ICS ics, FTValList vIn)
	{
		String sName = required(ics, vIn, "NAME");
		String sList = sName == null ? null : required(ics, vIn, "LIST");
		if (sList == null)
			return null;
		Object o = ics.GetObj(sName);
		if (o != null && !(o instanceof IAbstractNode))
			o = node(ics, o);
		if (!(o instanceof IAbstractNode))
		{
			ErrorCode.Set(ics, -10005, "No node object named " + sName);
			return null;
		}
		Long id = null;
		if (vIn.getValString("OBJECTID") != null && (id = toLong(ics, vIn.getValString("OBJECTID"), -10006)) == null)
			return null;
		Integer version = vIn.getValString("OBJECTVERSION") == null ? null : Integer.valueOf(vIn.getValString("OBJECTVERSION"));
		IList children = ((IAbstractNode) o).Children(ics, vIn.getValString("OBJECTTYPE"), id, version, vIn.getValString("CODE"),
				vIn.getValString("ORDER"));
		register(ics, sList, children);
		return null;
	}

	/** The root nodes of an object: static Root(ICS, type, Long id, Integer version, String code, String order), as LIST. */
	public static String Root(ICS ics, FTValList vIn)
	{
		String sList = required(ics, vIn, "LIST");
		if (sList == null)
			return null;
		Long id = vIn.getValString("OBJECTID") == null ? null : toLong(ics, vIn.getValString("OBJECTID"), -10006);
		Integer version = vIn.getValString("OBJECTVERSION") == null ? null : Integer.valueOf(vIn.getValString("OBJECTVERSION"));
		String type = vIn.getValString("OBJECTTYPE") != null ? vIn.getValString("OBJECTTYPE") : vIn.getValString("ARG1");
		Object o = invoke(ics, vIn, "Root", new Class[] { ICS.class, String.class, Long.class, Integer.class, String.class, String.class },
				new Object[] { ics, type, id, version, vIn.getValString("CODE"), vIn.getValString("ORDER") }, false);
		register(ics, sList, (IList) o);
		return null;
	}

	/** Sets the variable OUTPUT (else the field's own name) to the FIELD of object NAME. */
	public static String Get(ICS ics, FTValList vIn)
	{
		String sName = required(ics, vIn, "NAME");
		String sField = sName == null ? null : required(ics, vIn, "FIELD");
		if (sField == null)
			return null;
		Object o = ics.GetObj(sName);
		if (!(o instanceof IAbstractBase))
		{
			ErrorCode.Set(ics, -10005, "No object named " + sName);
			return null;
		}
		String value = ((IAbstractBase) o).Get(sField);
		String out = vIn.getValString("OUTPUT") != null ? vIn.getValString("OUTPUT") : sField;
		if (value != null)
			ics.SetVar(out, value);
		else
			ics.RemoveVar(out);
		return null;
	}

	/** Checks the object NAME in (ANNOTATION; LEAVE true keeps it checked out). */
	public static String CheckIn(ICS ics, FTValList vIn)
	{
		String sName = required(ics, vIn, "NAME");
		if (sName == null)
			return null;
		Object o = ics.GetObj(sName);
		if (o instanceof IAbstractObject)
			status(ics, Integer.valueOf(((IAbstractObject) o).CheckIn(ics, vIn.getValString("ANNOTATION"), IsTrue(vIn, "LEAVE"))));
		else
			ErrorCode.Set(ics, -10005, "No object named " + sName);
		return null;
	}

	// ------------------------------------------------------------------ helpers for the dispatchers

	protected static void ClearObj(ICS ics, String sName)
	{
		ics.SetObj(sName, null);
	}

	protected static void SetObj(ICS ics, String sName, Object o)
	{
		ics.SetObj(sName, o);
	}

	/** whether the argument is "true" (any case) */
	protected static boolean IsTrue(FTValList vIn, String sArg)
	{
		return "true".equalsIgnoreCase(vIn.getValString(sArg));
	}

	private static String revisionCommand(ICS ics, FTValList vIn, String method, String versionArg)
	{
		Long id = toLong(ics, required(ics, vIn, "OBJECTID"), -10006);
		if (id == null)
			return null;
		Integer version = vIn.getValString(versionArg) == null ? null : Integer.valueOf(vIn.getValString(versionArg));
		status(ics, invoke(ics, vIn, method, new Class[] { ICS.class, String.class, Long.class, Integer.class },
				new Object[] { ics, vIn.getValString("ARG1"), id, version }, false));
		return null;
	}

	/** The node an object has: its GetNodeId() in the tree its class names as TREE_NAME; null when it has none. */
	private static IAbstractNode node(ICS ics, Object o)
	{
		try
		{
			Long nid = (Long) o.getClass().getMethod("GetNodeId").invoke(o);
			AbstractNode node = new AbstractNode((String) o.getClass().getField("TREE_NAME").get(null));
			return nid != null && node.Read(ics, nid) == 0 ? node : null;
		}
		catch (ReflectiveOperationException e)
		{
			return null;
		}
	}

	private static boolean isNode(FTValList vIn)
	{
		try
		{
			return vIn.getValString("CLASS") != null && AbstractNode.class.isAssignableFrom(Class.forName(vIn.getValString("CLASS")));
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}
	}

	private static boolean isReserved(String key)
	{
		for (String r : RESERVED)
		{
			if (r.equalsIgnoreCase(key) || key.toUpperCase().matches("(FIELD|VALUE)[0-9]+"))
				return true;
		}
		return false;
	}

	private static String required(ICS ics, FTValList vIn, String arg)
	{
		String v = arg == null ? null : vIn.getValString(arg);
		if (v == null)
		{
			String sMessage = "Error: missing argument " + arg + " for " + vIn.getValString("_TAGNAME");
			ics.LogMsg(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
		}
		return v;
	}

	private static Long toLong(ICS ics, String s, int errno)
	{
		if (s == null)
			return null;
		try
		{
			return Long.valueOf(s.trim());
		}
		catch (NumberFormatException e)
		{
			try
			{
				return Long.valueOf(Double.valueOf(s).longValue());
			}
			catch (NumberFormatException e2)
			{
				ErrorCode.Set(ics, errno, "Error: invalid number " + s);
				return null;
			}
		}
	}

	private static void register(ICS ics, String sList, IList list)
	{
		if (ics.GetList(sList) != null)
			ics.RegisterList(sList, null);
		if (list != null)
		{
			if (list.getName() != null && ics.GetList(list.getName()) != null)
				ics.RenameList(list.getName(), sList);
			else
				ics.RegisterList(sList, list);
		}
	}

	private static void status(ICS ics, Object result)
	{
		if (result instanceof Integer && ((Integer) result).intValue() != 0)
			ErrorCode.Set(ics, ((Integer) result).intValue());
	}

	private static Object invoke(ICS ics, FTValList vIn, String method, Class[] types, Object[] args)
	{
		return invoke(ics, vIn, method, types, args, true);
	}

	/**
	 * Calls the static method of the CLASS argument; with bAddType and ARG1 given, ARG1 is passed as one more String.
	 * Errors: -10001 no class, -10002 no method, -10003 the method failed.
	 */
	private static Object invoke(ICS ics, FTValList vIn, String method, Class[] types, Object[] args, boolean bAddType)
	{
		String sClass = required(ics, vIn, "CLASS");
		if (sClass == null)
			return null;
		String type = vIn.getValString("ARG1");
		if (bAddType && type != null)
		{
			Class[] t = new Class[types.length + 1];
			System.arraycopy(types, 0, t, 0, types.length);
			t[types.length] = String.class;
			Object[] a = new Object[args.length + 1];
			System.arraycopy(args, 0, a, 0, args.length);
			a[args.length] = type;
			types = t;
			args = a;
		}
		try
		{
			Method m = Class.forName(sClass).getMethod(method, types);
			return m.invoke(null, args);
		}
		catch (ClassNotFoundException ex)
		{
			ErrorCode.Set(ics, -10001, "Error: could not find class " + sClass);
		}
		catch (NoSuchMethodException ex)
		{
			ErrorCode.Set(ics, -10002, "Error: could not find method " + method + " in " + sClass);
		}
		catch (InvocationTargetException ex)
		{
			ErrorCode.Set(ics, -10003, "Error: " + sClass + "." + method + ": " + ex.getCause());
		}
		catch (IllegalAccessException ex)
		{
			ErrorCode.Set(ics, -10003, "Error: " + sClass + "." + method + ": " + ex.getMessage());
		}
		return null;
	}
}
