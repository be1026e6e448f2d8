package com.zalralix.xcelerate.jsp.participants;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * <pre>
 * GETALLROLES - Generate a list of the roles in use on this asset.
 * The names of the roles are returned in an ItemList stored in
 * varname. If there are no roles on this asset, varname will be an
 * empty list. The role "Default" is the role used by the asset's
 * Placement or Content_C parent when defining access for this asset.
 *  
 * Example: 
 *    
 *   &lt;roles:getallroles name="Document" varname="roles"/&gt;
 * 
 * Required Arguments:
 *   
 *   name = String:  The asset name.
 *   
 *   varname = String: Name of ICS variable in which the results will be stored.
 *  
 * Optional Arguments:
 *   none
 * </pre>
 */
public class Getallroles extends BaseJsp
{
	/**
	 * Constructor.
	 */
	public Getallroles ( )
	{
		super ( "participants.Getallroles" ) ;
	}

	/**
	 * Name of the asset we're trying to change access to.
	 */
	public void setName (String sName ) 
	{
		// Keys are upper case, like the other participants tags.
		addParameter ( "NAME" , sName ) ;
	}
	
	/**
	 * Name of variable for role list.
	 */
	public void setVarname (String sName ) 
	{
		// The result goes under VARNAME, not LISTVARNAME as in the participant list tags. The key
		// must match exactly, and the setter only records it.
		addParameter ( "VARNAME" , sName ) ;
	}
}
