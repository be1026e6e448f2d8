package com.ralbevex.engage.data;

/**
 * Represents attribute definition for scalar data.
 * <p>
 * <p>
 *
 */
public interface IScalarAttributeDef extends IAttributeDef
{
	/**
	 * Returns category of the scalar attribute.
	 * <p>
	 * <p>
	 * 
	 * @return
	 */
	public String getCategory();
	
	/**
	 * Sets the category of the scalar attribute.
	 * <p>
	 * <p>
	 * 
	 * @param category
	 */
	public void setCategory(String category);
	
}
