package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Interface for describing objects that can be assigned through workflows
 */
public interface IWorkflowableObject
{
	/**
	 * Utility method to turn object into string form for the start destination
	 * @return unique form of the object as a string
	 */
	public String getUniqueDescriptor();

	/**
	 * Utility method to turn object into string form for the start destination
	 * @param uniquestring string version of the object
	 */
	public void setupFromUniqueDescriptor(String uniquestring);

	/**
	 * Checks with associated asset to see if it exists (and can be found)
	 * @return true iff it can be referenced
	 * @throws AssetException if the object cannot be found
	 */
	public boolean checkValidReference() throws AssetException;

	/**
	 * @return a string that describes the asset in the user interface
	 * @throws AssetException if the object cannot be found
	 */
	public String getDisplayableName() throws AssetException;

	/**
	 * @return applicability as string
	 */
	public String getApplicabilityString() throws AssetException;

	/**
	 * Given a user/group subtype description, is the object visible
	 * to that user? For example, if you have the string
	 * "role:ContentManager", then you are asking: would I be able to
	 * see that I had an assignment with this user visible, if I had
	 * the role ContentManager.  This will cause an AssetException if
	 * the subtype is not recognized.
	 * @param role role ID for visibility check
	 * @return true if assignment would be visible
	 */
	public boolean isVisible(Long role) throws AssetException;
	
	/**
	 * Given a user/group subtype description, is the object visible
	 * to that user? For example, if you have the string
	 * "role:ContentManager", then you are asking: would I be able to
	 * see that I had an assignment with this user visible, if I had
	 * the role ContentManager.  This will cause an AssetException if
	 * the subtype is not recognized.
	 * @param accumulator accumulator object to assist shared operations
	 * @return true if assignment would be visible
	 */
	public boolean isVisible(VisibilityAccumulator accumulator) throws AssetException;

	/**
	 * Adds roles (from the visibility accumulator) that see the object as something we
	 * are an authenticated parent of.
	 * @param role role ID for visibility check
	 * @param accumulator visibility accumulator
	 */
	public void addVisibilityCheck(Long role, VisibilityAccumulator accumulator);

	/**
	 * Returns an array of roles (ids) of those that can see this asset
	 *  
	 * @return an array of roles required to see the role assignment
	 * @throws AssetException should not
	 */
	public Long[] getVisibility() throws AssetException;

	/**
	 * @return an array of IWorkflowableObjects that are authenticated parents to the one we are
	 * @throws AssetException if something bad happens
	 */
	public IWorkflowableObject[] getAuthParents() throws AssetException;
}
