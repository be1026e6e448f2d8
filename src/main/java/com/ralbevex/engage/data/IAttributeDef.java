package com.ralbevex.engage.data;

/**
 * Shared by history and scalar attribute definitions. In AttributeDefInstance, nullable is kept in
 * the required column (T when nullable), the default value is stored as its string form, and the
 * value constraint is rebuilt from columns on every get, so edits to a returned constraint are not
 * kept until setValueConstraint is called.
 */
public interface IAttributeDef
{
	/**
	 * Returns object id of this attribute.
	 * <p>
	 * <p>
	 * 
	 * @return the object id of this attribute definition
	 */
	public Long getObjectId();

	/**
	 * Returns the name of the attribute .
	 * <p>
	 * <p>
	 * 
	 * @return the name of the attribute
	 */
	public String getName();

	/**
	 * Sets name of the attribute.
	 * <p>
	 * <p>
	 * 
	 * @param name
	 *            name of the attribute.
	 */
	public void setName(String name);

	/**
	 * Returns description for the attribute.
	 * <p>
	 * <p>
	 * 
	 * @return description for the attribute
	 */
	public String getDescription();

	/**
	 * Sets description for the attribute.
	 * <p>
	 * <p>
	 * 
	 * @param description
	 *            the description for the attribute
	 */
	public void setDescription(String description);

	/**
	 * Returns true if null is a legal value.
	 * <p>
	 * <p>
	 * 
	 * @return nullable
	 */
	public boolean getNullable();

	/**
	 * Sets whether null is a legal value.
	 * <p>
	 * <p>
	 * 
	 * @param nullable
	 */
	public void setNullable(boolean nullable);

	/**
	 * Returns default value to be used in absence of data.
	 * <p>
	 * <p>
	 * 
	 * @return the default value
	 */
	public Object getDefaultValue();

	/**
	 * Sets the default value.
	 * <p>
	 * <p>
	 * 
	 * @param defaultValue
	 *            the default value
	 */
	public void setDefaultValue(Object defaultValue);

	/**
	 * Returns attribute value constraints.
	 * <p>
	 * <p>
	 * 
	 * @return attribute value constraints
	 */
	public AttributeValueConstraint getValueConstraint();

	/**
	 * Sets the value constraint.
	 * <p>
	 * <p>
	 * 
	 * @param constraint
	 */
	public void setValueConstraint(AttributeValueConstraint constraint);

	/**
	 * Returns attribute type.
	 * <p>
	 * <p>
	 * 
	 * @return the attribute type
	 */
	public AttributeTypeEnum getType();

	/**
	 * Sets attribute type.
	 * <p>
	 * <p>
	 * 
	 * @param type
	 */
	public void setType(AttributeTypeEnum type);

}
