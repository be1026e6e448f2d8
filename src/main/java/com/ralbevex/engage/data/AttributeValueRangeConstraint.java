package com.ralbevex.engage.data;

/**
 * Range based value constraint. Defines the range of legal values for the given
 * attribute.
 * <p>
 * <p>
 *
 */
public class AttributeValueRangeConstraint extends AttributeValueConstraint
{

	/**
	 * Upper value.
	 */
	private Object upperValue;

	/**
	 * Lower value.
	 */
	private Object lowerValue;

	/**
	 * Creates a instance of the value constraint.
	 */
	public AttributeValueRangeConstraint()
	{
		// Both bounds start null; AttributeDefInstance.setValueConstraint calls toString on them,
		// so set both before saving.
		super(AttributeConstraintEnum.RANGE);
	}
	
	/**
	 * Creates a instance of the value constraint with the given bounds.
	 * <p>
	 * 
	 * @param lowerValue
	 * @param upperValue
	 */
	public AttributeValueRangeConstraint(Object lowerValue, Object upperValue)
	{
		// Bounds are untyped and kept as given, with no check that lower is below upper;
		// AttributeDefInstance uses Double for FLOAT and Integer for INT.
		super(AttributeConstraintEnum.RANGE);
		this.upperValue = upperValue;
		this.lowerValue = lowerValue;
	}

	/**
	 * Sets the upper value of the range.
	 * <p>
	 * <p>
	 * 
	 * @param upperValue
	 *            the upper value of the range
	 */
	public void setUpperValue(Object upperValue)
	{
		this.upperValue = upperValue;
	}

	/**
	 * Returns the upper value of the range.
	 * <p>
	 * <p>
	 * 
	 * @return the upper value of the range
	 */
	public Object getUpperValue()
	{
		return upperValue;
	}

	public void setLowerValue(Object lowerValue)
	{
		this.lowerValue = lowerValue;
	}

	public Object getLowerValue()
	{
		return lowerValue;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof AttributeValueRangeConstraint))
			return false;
		AttributeValueRangeConstraint other = (AttributeValueRangeConstraint) obj;
		if (other == null)
			return false;
		// Bounds are compared with equals, so an Integer 5 and a Double 5.0 differ; a null bound
		// matches only a null bound.
		if (getLowerValue() == null)
		{
			if (other.getLowerValue() != null)
				return false;
		}
		else if (!getLowerValue().equals(other.getLowerValue()))
			return false;
		if (getUpperValue() == null)
		{
			if (other.getUpperValue() != null)
				return false;
		}
		else if (!getUpperValue().equals(other.getUpperValue()))
			return false;
		return true;
	}
}
