package com.zalralix.xcelerate.jsp.participants;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * <pre>
 * REMOVEPARTICIPANT - Revokes a given user's participant privilege to 
 * associate with the given role. Assumes that the other people who share 
 * in this role access list is also available. (If it is not available, 
 * this tag won't be useful.) If the user is not a participant in the role, 
 * this tag will have no effect. If the user is the owner of the project,
 * this tag will have no effect, unless there are no other people in the role.
 *  
 *  Example: 
 *    
 *   &lt;roles:removeparticipant name="SitePlan" user="someuser" role="Writer"/&gt;
 *  
 *  Required Arguments:
 *   
 *   name = String:  The asset name.
 *   
 *   role = String:  The role.
 *  
 *   user = String:  User whose access to remove.
 *  
 *  Optional Arguments:
 *   
 *   none
 * </pre>
 */
public class Removeparticipant extends BaseJsp
{
	/**
	 * Constructor.
	 */
	public Removeparticipant ( )
	{
		// The tag name passed here uses the same pattern as the rest of the package.
		super ( "participants.Removeparticipant" ) ;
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
		// The keys NAME, ROLE and USER are the same as in Addparticipant.
		addParameter ( "ROLE" , sName ) ;
	}
	
	/**
	 * Name of user to remove.
	 */
	public void setUser (String sName ) 
	{
		// The setter only records the user. Nothing here checks whether that user is a
		// participant.
		addParameter ( "USER" , sName ) ;
	}
}
