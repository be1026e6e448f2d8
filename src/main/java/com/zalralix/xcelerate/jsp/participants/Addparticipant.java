package com.zalralix.xcelerate.jsp.participants;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * <pre>
 * ADDPARTICIPANT - Add a new participant to be associated with this role.
 * Assumes that the other people who share in this role access list is also
 * available. (If it is not available, this tag won't be useful.) Will be 
 * added with default COPY record state. If the participant is already a member
 * of this role, this tag will have no effect.
 *  
 *  Example: 
 *    
 *  	&lt;roles:addparticipant name="SitePlan" user="someuser" role="Writer"/&gt;
 *  
 *  Required Arguments:
 *   
 *  name = String:  The asset name.
 *   
 *  role = String:  The role.
 *  
 *  user = String:  User whose access to add.
 *  
 * Optional Arguments:
 *  
 *  none
 *  </pre>
 */
public class Addparticipant extends BaseJsp
{
	/**
	 * Constructor.
	 */
	public Addparticipant ( )
	{
		// The string passed to the superclass is this tag's name, written as package segment and
		// class, "participants.Addparticipant".
		super ( "participants.Addparticipant" ) ;
	}

	/**
	 * Name of the asset we're trying to change access to.
	 */
	public void setName (String sName ) 
	{
		// Parameter keys are upper case. Name, role and user are all required, and no setter here
		// checks its value.
		addParameter ( "NAME" , sName ) ;
	}
	
	/**
	 * Name of role.
	 */
	public void setRole (String sName ) 
	{
		addParameter ( "ROLE" , sName ) ;
	}
	
	/**
	 * Name of user to add.
	 */
	public void setUser (String sName ) 
	{
		addParameter ( "USER" , sName ) ;
	}
}
