package com.zalralix.xcelerate.jsp.participants;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * <pre>
 * GATHER - Turn all of an asset's participants' WRITE-to state to true.
 * 
 * Example: 
 *    
 *  &lt;roles:gather name="Document" prefix="prefix"/&gt;
 *  
 * Required Arguments:
 *   
 *   name = String:  The asset name.
 *  
 * Optional Arguments:
 *  
 *   prefix = String: String prefixed to the stored state.
 * </pre>
 */
public class Gather extends BaseJsp
{
	/**
	 * Constructor.
	 */
	public Gather ( )
	{
		// Gather and Scatter take the same parameters and differ only in the tag name passed here.
		super ( "participants.Gather" ) ;
	}

	/**
	 * Name of the asset we're trying to change access to.
	 */
	public void setName (String sName ) 
	{
		addParameter ( "NAME" , sName ) ;
	}
	
	/**
	 * Optional prefix to the stored state.
	 */
	public void setPrefix (String sName ) 
	{
		// PREFIX is optional. When this setter is never called, no PREFIX parameter is added.
		addParameter ( "PREFIX" , sName ) ;
	}
}
