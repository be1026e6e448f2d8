package com.zalralix.xcelerate.jsp.participants;

import com.zalralix.xcelerate.jsp.BaseJsp;

/**
 * <pre>
 * SCATTER - Turn all of an asset's participants' WRITE-to state to false.
 *  
 * Example: 
 *    
 *   &lt;roles:scatter name="Document" prefix="prefix"/&gt;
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
public class Scatter extends BaseJsp
{
	/**
	 * Constructor.
	 */
	public Scatter ( )
	{
		// Same parameters as Gather. Only the tag name passed here differs.
		super ( "participants.Scatter" ) ;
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
