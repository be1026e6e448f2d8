package com.ralbevex.engage.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Enumeration based value constraint. Defines the list of legal values for the
 * given attribute.
 * <p>
 * <p>
 *
 */
public class AttributeValueEnumerationConstraint extends AttributeValueConstraint
{

	/**
	 * Set of legal values.
	 */
	private List<Object> legalValues = new ArrayList<Object>();

	/**
	 * Creates a instance of the value constraint.
	 */
	public AttributeValueEnumerationConstraint()
	{
		super(AttributeConstraintEnum.ENUMERATION);
	}

	/**
	 * Returns the set of legal values for the given attribute.
	 * <p>
	 * <p>
	 * 
	 * @return the set of legal values for the given attribute
	 */
	public List<Object> getLegalValues()
	{
		// Returns the live list, so callers fill the constraint by adding to it; there is no
		// setter.
		return legalValues;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof AttributeValueEnumerationConstraint))
		{
			return false;
		}
		AttributeValueEnumerationConstraint other = (AttributeValueEnumerationConstraint) obj;
		if (other == null)
		{
			return false;
		}
		if (getLegalValues().size() != other.getLegalValues().size())
		{
			return false;
		}
		// Compared position by position, so the same values in another order are not equal; a null
		// entry matches only null.
		for (int i = 0; i < getLegalValues().size(); i++)
		{
			Object value = getLegalValues().get(i);
			Object other_value = other.getLegalValues().get(i);
			boolean eq = (value == null ? other_value == null : value.equals(other_value));
			if (!eq)
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		return getLegalValues().hashCode();
	}
}
