// Stand-in for the host's directory server: the directory server is not rebuilt. This plain directory
// keeps its entries (users, groups, their attributes) in memory for the life of the JVM; a group's
// members are the values of its member attribute (dir.ini "uniquemember"), and an entry counts as a
// group when it holds that attribute or lies under dir.ini "groupparent". The host's users (its SystemUsers
// table) are entries too: named by their id, with their login name (dir.ini "username") and their
// SystemUserAttr rows as attributes.
package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.CatalogRows;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

class MemoryDirectory implements IDir, IUserDir
{
	static final MemoryDirectory INSTANCE = new MemoryDirectory();

	private static class Entry
	{
		final DirName name;
		final Map attrs = new LinkedHashMap(); // lower-case name -> Attribute

		Entry(DirName name)
		{
			this.name = name;
		}
	}

	private final Map entries = new LinkedHashMap(); // DirName.key() -> Entry

	private static DirName toName(IName name) throws DirectoryException
	{
		if (name == null)
		{
			throw new DirectoryException("InvalidNameException: no name given");
		}
		return name instanceof DirName ? (DirName)name : new DirName(name.toString());
	}

	/** Takes in the host's users that aren't entries yet. */
	private void hostUsers(ICS ics) throws DirectoryException
	{
		String login = DirProperties.getProperty(ics, "username");
		List users;
		try
		{
			users = CatalogRows.select(ics, "SystemUsers", new HashMap(), null, -1);
		}
		catch (AssetAccessException x)
		{
			throw new DirectoryException(x.getMessage());
		}
		for (Iterator u = users.iterator(); u.hasNext();)
		{
			Map user = (Map)u.next();
			DirName n = new DirName((String)user.get("id"));
			if (entries.containsKey(n.key()))
			{
				continue;
			}
			Entry e = new Entry(n);
			e.attrs.put(login.toLowerCase(), new Attribute(ics, login, user.get("username")));
			List rows;
			try
			{
				rows = CatalogRows.select(ics, "SystemUserAttr", Collections.singletonMap("id", (String)user.get("id")), null, -1);
			}
			catch (AssetAccessException x)
			{
				throw new DirectoryException(x.getMessage());
			}
			for (Iterator r = rows.iterator(); r.hasNext();)
			{
				Map row = (Map)r.next();
				String name = ((String)row.get("name")).toLowerCase();
				if (!e.attrs.containsKey(name))
				{
					e.attrs.put(name, new Attribute(ics, (String)row.get("name")));
				}
				((Attribute)e.attrs.get(name)).add(row.get("value"));
			}
			entries.put(n.key(), e);
		}
	}

	private Entry find(IName name) throws DirectoryException
	{
		return (Entry)entries.get(toName(name).key());
	}

	private Entry need(IName name) throws DirectoryException
	{
		Entry e = find(name);
		if (e == null)
		{
			throw new DirectoryException("NameNotFoundException: " + name);
		}
		return e;
	}

	private static String memberAttr(ICS ics)
	{
		String name = DirProperties.getProperty(ics, "uniquemember");
		return name == null || name.length() == 0 ? "uniquemember" : name;
	}

	private static boolean valueEquals(ICS ics, Object a, Object b)
	{
		if (a instanceof String && b instanceof String)
		{
			return DirProperties.isIgnoreCaseInLDAP(ics) ? ((String)a).equalsIgnoreCase((String)b) : a.equals(b);
		}
		return a == null ? b == null : a.equals(b);
	}

	/** Whether the entry holds a value of attr matching one of attr's values. */
	private static boolean holds(ICS ics, Entry e, Attribute attr)
	{
		Attribute mine = (Attribute)e.attrs.get(attr.getName().toLowerCase());
		if (mine == null)
		{
			return false;
		}
		for (Enumeration en = attr.getAll(); en.hasMoreElements();)
		{
			Object wanted = en.nextElement();
			for (Enumeration m = mine.getAll(); m.hasMoreElements();)
			{
				if (valueEquals(ics, m.nextElement(), wanted))
				{
					return true;
				}
			}
		}
		return false;
	}

	private Collection search(ICS ics, IName base, Attributes attrs, boolean all) throws DirectoryException
	{
		hostUsers(ics);
		DirName b = toName(base);
		List rval = new ArrayList();
		for (Iterator i = entries.values().iterator(); i.hasNext();)
		{
			Entry e = (Entry)i.next();
			if (!e.name.isUnder(b))
			{
				continue;
			}
			boolean match = all;
			for (Iterator a = attrs.all().iterator(); a.hasNext();)
			{
				boolean h = holds(ics, e, (Attribute)a.next());
				if (all && !h)
				{
					match = false;
					break;
				}
				if (!all && h)
				{
					match = true;
					break;
				}
			}
			if (match)
			{
				rval.add(e.name.toString());
			}
		}
		return rval;
	}

	public synchronized Attributes getAttrs(ICS ics, IName name, String[] attrNames) throws DirectoryException
	{
		hostUsers(ics);
		Entry e = find(name);
		if (e == null)
		{
			return null;
		}
		Attributes rval = new Attributes(ics);
		for (int i = 0; i < attrNames.length; i++)
		{
			Attribute a = attrNames[i] == null ? null : (Attribute)e.attrs.get(attrNames[i].toLowerCase());
			if (a != null)
			{
				Attribute copy = new Attribute(ics, a.getName());
				copy.values().addAll(a.values());
				rval.put(copy);
			}
		}
		return rval;
	}

	public synchronized Collection andSearch(ICS ics, IName base, Attributes attrs) throws DirectoryException
	{
		return search(ics, base, attrs, true);
	}

	public synchronized Collection orSearch(ICS ics, IName base, Attributes attrs) throws DirectoryException
	{
		return search(ics, base, attrs, false);
	}

	public synchronized Collection children(ICS ics, IName base) throws DirectoryException
	{
		DirName b = toName(base);
		List rval = new ArrayList();
		for (Iterator i = entries.values().iterator(); i.hasNext();)
		{
			Entry e = (Entry)i.next();
			if (e.name.isUnder(b) && e.name.components().size() == b.components().size() + 1)
			{
				rval.add(e.name.toString());
			}
		}
		return rval;
	}

	/** The entry takes the given attributes and the one its own leaf component names (cn=x gives cn x). */
	public synchronized void create(ICS ics, IName name, Attributes attrs) throws DirectoryException
	{
		DirName n = new DirName(toName(name).toString());
		if (entries.containsKey(n.key()))
		{
			throw new DirectoryException("NameAlreadyBoundException: " + n);
		}
		Entry e = new Entry(n);
		String sep = DirProperties.getProperty(ics, "syntax.separatortypeval");
		if (sep == null || sep.length() == 0)
		{
			sep = "=";
		}
		String leaf = n.leaf();
		int at = leaf == null ? -1 : leaf.indexOf(sep);
		if (at > 0)
		{
			Attribute rdn = new Attribute(ics, leaf.substring(0, at).trim(), leaf.substring(at + sep.length()).trim());
			e.attrs.put(rdn.getName().toLowerCase(), rdn);
		}
		for (Iterator i = attrs.all().iterator(); i.hasNext();)
		{
			Attribute a = (Attribute)i.next();
			Attribute copy = new Attribute(ics, a.getName());
			copy.values().addAll(a.values());
			e.attrs.put(a.getName().toLowerCase(), copy);
		}
		entries.put(n.key(), e);
	}

	public synchronized void delete(ICS ics, IName name) throws DirectoryException
	{
		need(name);
		entries.remove(toName(name).key());
	}

	public synchronized void replaceAttrs(ICS ics, IName name, Attributes attrs) throws DirectoryException
	{
		hostUsers(ics);
		Entry e = need(name);
		for (Iterator i = attrs.all().iterator(); i.hasNext();)
		{
			Attribute a = (Attribute)i.next();
			if (a.values().isEmpty())
			{
				e.attrs.remove(a.getName().toLowerCase());
			}
			else
			{
				Attribute copy = new Attribute(ics, a.getName());
				copy.values().addAll(a.values());
				e.attrs.put(a.getName().toLowerCase(), copy);
			}
		}
	}

	private boolean isGroup(ICS ics, Entry e) throws DirectoryException
	{
		if (e.attrs.containsKey(memberAttr(ics).toLowerCase()))
		{
			return true;
		}
		String parent = DirProperties.getProperty(ics, "groupparent");
		return parent != null && parent.length() > 0 && e.name.isUnder(new DirName(parent));
	}

	private Vector members(ICS ics, Entry group)
	{
		Attribute a = (Attribute)group.attrs.get(memberAttr(ics).toLowerCase());
		return a == null ? new Vector() : a.values();
	}

	public synchronized Collection groupHierarchicalMemberships(ICS ics, IName member) throws DirectoryException
	{
		Set rval = new LinkedHashSet();
		List todo = new ArrayList();
		todo.add(toName(member).key());
		while (!todo.isEmpty())
		{
			String key = (String)todo.remove(0);
			for (Iterator i = entries.values().iterator(); i.hasNext();)
			{
				Entry g = (Entry)i.next();
				for (Iterator m = members(ics, g).iterator(); m.hasNext();)
				{
					Object v = m.next();
					if (v instanceof String && new DirName((String)v).key().equals(key) && rval.add(g.name.toString()))
					{
						todo.add(g.name.key());
					}
				}
			}
		}
		return new ArrayList(rval);
	}

	public synchronized Collection groupHierarchicalMembers(ICS ics, IName group) throws DirectoryException
	{
		Set rval = new LinkedHashSet();
		Set seen = new LinkedHashSet();
		List todo = new ArrayList();
		todo.add(need(group));
		while (!todo.isEmpty())
		{
			Entry g = (Entry)todo.remove(0);
			if (!seen.add(g.name.key()))
			{
				continue;
			}
			for (Iterator m = members(ics, g).iterator(); m.hasNext();)
			{
				Object v = m.next();
				if (!(v instanceof String))
				{
					continue;
				}
				Entry sub = find(new DirName((String)v));
				if (sub != null && isGroup(ics, sub))
				{
					todo.add(sub);
				}
				else
				{
					rval.add(v);
				}
			}
		}
		return new ArrayList(rval);
	}

	public synchronized void addGroupMember(ICS ics, IName group, IName member) throws DirectoryException
	{
		Entry g = need(group);
		String attr = memberAttr(ics);
		Attribute a = (Attribute)g.attrs.get(attr.toLowerCase());
		if (a == null)
		{
			a = new Attribute(ics, attr);
			g.attrs.put(attr.toLowerCase(), a);
		}
		String m = toName(member).toString();
		for (Iterator i = a.values().iterator(); i.hasNext();)
		{
			if (m.equalsIgnoreCase(String.valueOf(i.next())))
			{
				return;
			}
		}
		a.add(m);
	}

	public synchronized void removeGroupMember(ICS ics, IName group, IName member) throws DirectoryException
	{
		Entry g = need(group);
		String m = toName(member).key();
		for (Iterator i = members(ics, g).iterator(); i.hasNext();)
		{
			Object v = i.next();
			if (v instanceof String && new DirName((String)v).key().equals(m))
			{
				i.remove();
			}
		}
	}

	public synchronized Collection listGroups(ICS ics) throws DirectoryException
	{
		List rval = new ArrayList();
		for (Iterator i = entries.values().iterator(); i.hasNext();)
		{
			Entry e = (Entry)i.next();
			if (isGroup(ics, e))
			{
				rval.add(e.name.toString());
			}
		}
		return rval;
	}
}
