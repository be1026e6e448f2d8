package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/** Implementing classes represent workflow functions.  Workflow functions
represent legal functions that may be performed on a workflow asset.

The class that represents a workflow function in the Advanced Workflow
package should implement this interface.
*/

public interface IWorkflowFunction
{
	/**
	 * Keys for the three properties below. Only name and description have setters here, so the id
	 * can be read but not set through this interface.
	 */
	String ID = "id";
	String NAME = "name";
	String DESCRIPTION = "description";
	
	public void scatter(ICS ics, String selIndex);
	
	public void gather(ICS ics, String selIndex);
	
	/** Retrieve the unique identifier for a workflow function.
	@return String unique id for this workflow function
	*/
	public String getID();
	
	/** Retrieve the name (relatively unique) of a workflow function.
	@return String name for this workflow function
	*/
	public String getName();
	
	/** Set the name (relatively unique) for a workflow function.
	@param String name of this workflow function
	*/
	public void setName( String name );
	
	/** Retrieve the description for a workflow function.
	@return String description for this workflow function
	*/
	public String getDescription();
	
	/** Set the description for a workflow function.
	@param String description for this workflow function
	*/
	public void setDescription( String description );
}
