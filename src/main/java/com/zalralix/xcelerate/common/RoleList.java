package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IRoleList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * People can have roles in Xcelerate.
 * This class stores a lists of roles in a convenient way
 */
public class RoleList implements Serializable, IRoleList {

	/**
	 * Serialization ID.
	 */
	private static final long serialVersionUID = -3482471096730167986L;

	/**
	 * Hash that contains all the values.
	 */
	private Hashtable hashtable;
	
	/**
	 * Constructor.
	 */
	public RoleList() {
		// A null hashtable means "all roles" and an empty one means no roles; every method keeps
		// these two states apart.
		hashtable=new Hashtable();
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// IRoleList interface implementation
	//
	///////////////////////////////////////////////////////////////////////////

/** 
 * Copy content of role list into a given src variable of a given ics object
 * @param ics an ICS object whose variable is being set
 * @param src a string that contains names of source variables to be read
 */
public void scatter(ICS ics, String src) {

	StringBuffer sbr=new StringBuffer();
	// Order follows Hashtable enumeration and not insertion order. For example, roles a and b may
	// come out as "b,a".
	String []stringlist=getRoles();
	if ( stringlist==null ) {
		// "_ALL_" is the marker that gather reads back as the all-roles state.
		ics.SetVar(src+"roles","_ALL_");
		return;
	}
	int i=0;
	while ( i<stringlist.length ) {
		if ( i>0 ) {
			//
			// Separator
			//
			sbr.append(",");
		}
		sbr.append(stringlist[i++]);
	}
	ics.SetVar(src+"roles",sbr.toString());
}

/** 
 * Fill content of role list from a given dst variable of a given ics object
 * @param ics an ICS object that contains roles settings
 * @param dst a prefix for variables that contain roles values
 */
public void gather(ICS ics, String dst) {
	int i=0;
	int j;
	// A missing variable gives an empty list, not "all"; only the exact value "_ALL_" means all.
	String value=ics.GetVar(dst+"roles");
	if ( hashtable!=null ) {
		hashtable.clear();
	} else {
		hashtable=new Hashtable();
	}
	if ( value==null ) {
		//
		// Leave it empty
		//
		return;
	}
	if ( value.equals("_ALL_") ) {
		hashtable=null;
		return;
	}
	do {
		// Empty segments are skipped and duplicates collapse. For example, "a,,b,a" gives {a, b}.
		j=value.indexOf(",",i);
		if (j==-1) {
			//
			// That's it guys, the end of the line
			//
			String pgname=value.substring(i); //assume that here lies the last one
			if ( pgname.length()>0 ) {
				hashtable.put(pgname,pgname);
			}
			return;
		}
		String pgname=value.substring(i,j);
		if ( pgname.length()>0 ) {
			hashtable.put(pgname,pgname);
		}
		i=j+1;
	} while(true);
}

	/**
	 * Creates and returns a copy of this object.
	 * @return a clone of this instance.
	 */
	public Object clone() {
		RoleList rval=new RoleList();
		if ( hashtable!=null ) {
			// The role strings are shared between copies; only the table itself is duplicated.
			rval.hashtable=(Hashtable) hashtable.clone();
		} else {
			rval.hashtable=null;
		}
		return rval;
	}
	
	/** 
	 * Return list of roles for a given array of Strings
	 * If hash table is null then this is special case and null
	 * is returned
	 * @return array of Strings containing all the roles,
	 *		 or null if hash table is null
	 */
	public String[] getRoles() {
		String[] rval;
		if ( hashtable==null ) {
			return null;
		}
		// Returns a new array on each call, so changes to it do not affect the list.
		rval=new String[hashtable.size()];
		int i=0;
		for (Enumeration elements = hashtable.elements() ; elements.hasMoreElements() ;) {
			String role=(String )elements.nextElement();
 			rval[i++]=role;
		}
		return rval;
	}

	/** 
	 * Add roles from given array of Strings
	 * @param roles - array of Strings to add to role list
	 */
	public void addRoles(String[] roles) {
		for(int i=0; i < roles.length; i++) {
			addRole(roles[i]);
		}
	}

	/** 
	 * Add role from given Strings
	 * @param role - String to add to role list
	 */
	public void addRole(String role) {
		// On an all-roles list, adding or deleting a role does nothing; call clearRoles first to
		// get an explicit list.
		if ( hashtable!=null ) {
			hashtable.put(role,role);
		}
	}

	/** 
	 * Delete role
	 * @param role - String to delete from role list
	 */
	public void deleteRole(String role) {
		if ( hashtable!=null ) {
			hashtable.remove(role);
		}
	}

	/** 
	 * Delete all roles from role list
	 */
	public void clearRoles() {
		if ( hashtable!=null ) {
			hashtable.clear();
		} else {
			hashtable=new Hashtable();
		}
	}

	/** 
	 * Set all roles
	 */
	public void setAll() {
		hashtable=null;
	}

	/** 
	 * if hash table is null then this is special case meaning all roles
	 * @return true if role list is set to all
	 */
	public boolean isAll() {
		if ( hashtable==null ) {
			return true;
		}
		return false;
	}

	/** 
	 * Returns wether this role appears in a list
	 * @return bool if this role is in list
	 */
	public boolean hasRole(String role) {
		if ( hashtable==null ) {
			//
			// All roles by definition are in this group
			//
			return true;
		}
		// contains() checks values; this works because every role is stored with itself as both
		// key and value.
		return hashtable.contains(role);
	}

}
