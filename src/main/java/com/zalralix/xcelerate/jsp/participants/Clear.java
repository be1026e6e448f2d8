package com.zalralix.xcelerate.jsp.participants;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * <pre>
 * CLEAR - Removes all participants from this role. The other people
 * who share in the role access list must be specified. If only one
 * person remains participant then that person is automatically made
 * owner.
 *  
 * Example: 
 *    
 *   &lt;roles:clear name="SitePlan"/&gt;
 *  
 * Required Arguments:
 *   
 *   name = String:  The asset name.
 *  
 * Optional Arguments:
 *  
 *   none
 * </pre>
 */
public class Clear extends BaseJsp
{
	/**
	 * Constructor.
	 */
	public Clear ( )
	{
		// Clear takes only the asset name. It has no role or user setter.
		super ( "participants.Clear" ) ;
	}

	/**
	 * Name of the asset we're trying to change access to.
	 */
	public void setName (String sName ) 
	{
		// NAME is the only parameter this tag passes.
		addParameter ( "NAME" , sName ) ;
	}
}
