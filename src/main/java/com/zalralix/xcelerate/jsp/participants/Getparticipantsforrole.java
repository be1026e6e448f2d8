package com.zalralix.xcelerate.jsp.participants;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * <pre>
 * GETPARTICIPANTSFORROLE - Retrieve the names of users belonging to this 
 * asset's access, who share in a given role.
 *  
 * Example: 
 *    
 *   &lt;roles:getparticipantsforrole name="Document" role="Writer" listvarname="TFUsers"/&gt;
 *  
 * Required Arguments:
 *   
 *   name = String:  The asset name.
 *   
 *   role = String: Role to get users for.
 *  
 * Optional Arguments:
 *  
 *   listvarname = String: Name of the ICS list variable that is to contain the users.
 * </pre>
 */
public class Getparticipantsforrole extends BaseJsp
{
	/**
	 * Constructor.
	 */
	public Getparticipantsforrole ()
	{
		super ( "participants.Getparticipantsforrole" ) ;
	}

	/**
	 * Name of the asset we're trying to change access to.
	 */
	public void setName (String sName ) 
	{
		// Parameter keys are upper case, like the other participants tags.
		addParameter ( "NAME" , sName ) ;
	}
	
	/**
	 * Name of role.
	 */
	public void setRole (String sName ) 
	{
		// ROLE narrows the result to one role's users. Getallparticipants takes no role.
		addParameter ( "ROLE" , sName ) ;
	}
	
	/**
	 * Name variable for ICS list.
	 */
	public void setListvarname (String sName ) 
	{
		// Optional. When this setter is never called, no LISTVARNAME parameter is added.
		addParameter ( "LISTVARNAME" , sName ) ;
	}
}
