package com.ralbevex.engage.data;

/**
 * Value constraint for attributes.
 * <p>
 * <p>
 *
 */
public abstract class AttributeValueConstraint
{

	/**
	 * Constraint type.
	 */
	private AttributeConstraintEnum type;


	/**
	 * Creates a instance of value constraint.
	 * <p>
	 * 
	 * @param type
	 */
	public AttributeValueConstraint(AttributeConstraintEnum type)
	{
		this.type = type;
	}

	/**
	 * Returns type of the constraint.
	 * <p>
	 * <p>
	 * 
	 * @return type of constraint
	 */
	public AttributeConstraintEnum getType()
	{
		return type;
	}

	/**
	 * Sets the type of constraint.
	 * <p>
	 * <p>
	 * 
	 * @param type
	 *            the type of constraint
	 */
	public void setType(AttributeConstraintEnum type)
	{
		// Changing the type does not change the subclass; AttributeDefInstance casts by this type,
		// so a mismatch fails there with ClassCastException.
		this.type = type;
	}

}
