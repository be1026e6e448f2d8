package com.zalralix.xcelerate.jsp.participants;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * <pre>
 * SETPARTICIPANTSFORROLE - Replace the list of participants for this role with a new list
 *  
 * Example: 
 *    
 *   &lt;roles:setparticipantsforrole name="Document" role="Writer" list="TFUsers"/&gt;
 *  
 * Required Arguments:
 *   
 *   name = String: The asset name.
 *   
 *   role = String: Role to set users for.
 *  
 *   list = String: Name of the ICS list that contains the users.
 *  
 * Optional Arguments:
 *   
 *   none
 * </pre>
 */
public class Setparticipantsforrole extends BaseJsp
{
	/**
	 * Constructor.
	 */
	public Setparticipantsforrole ( )
	{
		super ( "participants.Setparticipantsforrole" ) ;
	}

	/**
	 * Name of the asset we're trying to change access to.
	 */
	public void setName (String sName ) 
	{
		addParameter ( "NAME" , sName ) ;
	}
	
	/**
	 * Name of role.
	 */
	public void setRole (String sName ) 
	{
		// ROLE picks the participant list that the new list replaces.
		addParameter ( "ROLE" , sName ) ;
	}
	
	/**
	 * Name variable for ICS list.
	 */
	public void setList (String sName ) 
	{
		// LIST names an existing ICS list holding the users. The key is LIST here, not LISTVARNAME
		// as in the read tags.
		addParameter ( "LIST" , sName ) ;
	}
}
