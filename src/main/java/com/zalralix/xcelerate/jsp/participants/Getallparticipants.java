package com.zalralix.xcelerate.jsp.participants;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * <pre>
 * GETALLPARTICIPANTS - Retrieve the names of all users belonging to this asset's
 * access list, regardless of role.
 *  
 * Example: 
 *    
 *    &lt;roles:getallparticipants name="Document" listvarname="TFUsers"/&gt;
 *  
 * Required Arguments:
 *   
 *   name = String:  The asset name.
 *  
 * Optional Arguments:
 *  
 *   listvarname = String: Name of the ICS list variable that is to contain the users.
 * </pre>
 */
public class Getallparticipants extends BaseJsp
{
	/**
	 * Constructor.
	 */
	public Getallparticipants ( )
	{
		super ( "participants.Getallparticipants" ) ;
	}

	/**
	 * Name of the asset we're trying to change access to.
	 */
	public void setName (String sName ) 
	{
		// Parameter keys are upper case, as in the other participants tags.
		addParameter ( "NAME" , sName ) ;
	}
	
	/**
	 * Name variable for ICS list.
	 */
	public void setListvarname (String sName ) 
	{
		// Optional: without it no LISTVARNAME parameter is added. The value names the ICS list to
		// fill, not the list itself.
		addParameter ( "LISTVARNAME" , sName ) ;
	}
}
