package com.ralbevex.engage.data;

import com.ralbevex.engage.EngageException;

import java.util.List;

/**
 * Represents history event group definition, a grouping of multiple history
 * attribute definitions.
 * <p>
 * <p>
 *
 */
public interface IHistoryGroupDef {
	
	/**
	 * Returns object id of this grouping.
	 * <p>
	 * <p>
	 * 
	 * @return the object id of this history group definition
	 */
	public Long getObjectId();

	/**
	 * Returns the name of the grouping.
	 * <p>
	 * <p>
	 * 
	 * @return the name of the grouping
	 */
	public String getName();

	/**
	 * Sets name of the grouping.
	 * <p>
	 * <p>
	 * 
	 * @param name
	 *            name of the grouping.
	 */
	public void setName(String name);

	/**
	 * Returns description for the grouping.
	 * <p>
	 * <p>
	 * 
	 * @return description for the grouping
	 */
	public String getDescription();

	/**
	 * Sets description for the grouping.
	 * <p>
	 * <p>
	 * 
	 * @param description
	 *            the description for the grouping
	 */
	public void setDescription(String description);
	
	/**
	 * Returns attributes that are associated with this history grouping.
	 * <p>
	 * <p>
	 * 
	 * @return attributes
	 */
	public List<IAttributeDef> getHistoryAttributes() throws EngageException;
	
}
