/*
 * Maps IAttributeDef properties onto string columns of an asset record, reading and writing them
 * through the inherited get and set calls. Type, requiredness and default value each live in one
 * column. A value constraint is spread over four columns, and the constraint-type column decides
 * which of them hold data. setValueConstraint writes those columns, and getValueConstraint builds
 * a new constraint from them on each call, so a returned constraint must be passed back to
 * setValueConstraint before its changes reach the columns.
 */
package com.ralbevex.engage.data.impl;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.engage.data.AttributeConstraintEnum;
import com.ralbevex.engage.data.AttributeTypeEnum;
import com.ralbevex.engage.data.AttributeValueConstraint;
import com.ralbevex.engage.data.AttributeValueEnumerationConstraint;
import com.ralbevex.engage.data.AttributeValueRangeConstraint;
import com.ralbevex.engage.data.IAttributeDef;
import com.ralbevex.engage.impl.EngageAssetInstance;

/**
 * Asset-backed attribute definition. Type, requiredness, default value and
 * value constraint are stored in the asset's columns.
 * <p>
 * <p>
 * 
 * 
 */
public class AttributeDefInstance extends EngageAssetInstance implements IAttributeDef
{
	
	public static final String COLUMN_TYPE = "eg_type";
	public static final String COLUMN_LENGTH = "eg_length";
	public static final String COLUMN_REQUIRED = "eg_required";
	public static final String COLUMN_DEFAULTVALUE = "eg_defaultvalue";
	public static final String COLUMN_CONSTRAINTTYPE = "eg_constrainttype";
	public static final String COLUMN_LOWERRANGE = "eg_lowerrange";
	public static final String COLUMN_UPPERRANGE = "eg_upperrange";
	public static final String COLUMN_LEGALVALUES = "eg_legalvalues";
	
	/**
	 * Creates attribute definition of the given asset type with default
	 * column values.
	 * <p>
	 * <p>
	 * 
	 * @param ics
	 * @param assetType
	 */
	public AttributeDefInstance(ICS ics, String assetType) {
		// Defaults give a STRING attribute with "T" in the required column, which getNullable
		// reads as nullable; the empty constraint type matches neither known name, so
		// getValueConstraint returns null.
		super(ics, assetType);
		set(COLUMN_TYPE, AttributeTypeEnum.STRING.getName());
		set(COLUMN_LENGTH, "0");
		set(COLUMN_REQUIRED, "T");
		set(COLUMN_DEFAULTVALUE, "");
		set(COLUMN_CONSTRAINTTYPE, "");
		set(COLUMN_LOWERRANGE, "");
		set(COLUMN_UPPERRANGE, "");
		set(COLUMN_LEGALVALUES, "");
	}


	public Long getObjectId() {
		return this.GetObjectId();
	}
	
	public Object getDefaultValue()
	{
		// Returns the stored string, not the object that was set: setDefaultValue(3) reads back as
		// "3".
		return get(COLUMN_DEFAULTVALUE);
	}


	public void setDefaultValue(Object value)
	{
		set(COLUMN_DEFAULTVALUE, value.toString());
	}

	@Override
	public String getDescription()
	{
		return get("description");
	}

	@Override
	public String getName()
	{
		return get("name");
	}

	

	@Override
	public boolean getNullable()
	{
		// Only an exact "F" means not nullable; null, "T" or any other text reads as nullable,
		// matching setNullable, which stores "T" for true.
		String req = get(COLUMN_REQUIRED);
		if(req != null && req.equals("F")) {
			return false;
		}
		return true;
	}

	

	@Override
	public AttributeTypeEnum getType()
	{
		// The column must be non-null here; the constructor sets it to STRING. Any unrecognised
		// name also falls back to STRING.
		String type = get(COLUMN_TYPE);
		if(type.equals(AttributeTypeEnum.BOOLEAN.getName())) {
			return AttributeTypeEnum.BOOLEAN;
		}
		else if(type.equals(AttributeTypeEnum.DATETIME.getName())) {
			return AttributeTypeEnum.DATETIME;
		}
		else if(type.equals(AttributeTypeEnum.FLOAT.getName())) {
			return AttributeTypeEnum.FLOAT;
		}
		else if(type.equals(AttributeTypeEnum.INT.getName())) {
			return AttributeTypeEnum.INT;
		}
		else if(type.equals(AttributeTypeEnum.STRING.getName())) {
			return AttributeTypeEnum.STRING;
		}
		return AttributeTypeEnum.STRING;
	}

	
	@Override
	public AttributeValueConstraint getValueConstraint()
	{
		// A null column and the constructor's empty string both end with null, through this check
		// and the final else respectively.
		String constr = get(COLUMN_CONSTRAINTTYPE);
		if(constr == null)
		{
			return null;
		}
		
		if(constr.equals(AttributeConstraintEnum.ENUMERATION.getName()))
		{
			AttributeValueEnumerationConstraint enumConstr = new AttributeValueEnumerationConstraint();
			String values = get(COLUMN_LEGALVALUES);
			// Splits on the newline that setValueConstraint joins with, so "a\nb" gives "a" and
			// "b". Values always come back as Strings, and an empty column yields one empty-string
			// value.
			for(String value : values.split("\n")) {
				enumConstr.getLegalValues().add(value);
			}
			return enumConstr;
		}
		else if(constr.equals(AttributeConstraintEnum.RANGE.getName()))
		{
			// Bounds are parsed by attribute type, and any parse failure, including a null column,
			// leaves 0: a lower bound of "abc" on a FLOAT becomes 0.0. A range on any type other
			// than FLOAT or INT reads back as null.
			if(getType() == AttributeTypeEnum.FLOAT)
			{
				Double lower = 0.0;
				
				try {
					lower = Double.valueOf(get(COLUMN_LOWERRANGE));
				} catch (Exception ex) {}
				
				Double upper = 0.0;
				
				try {
					upper = Double.valueOf(get(COLUMN_UPPERRANGE));
				} catch (Exception ex) {}
				
				
				return new AttributeValueRangeConstraint(lower, upper);
			}
			else if(getType() == AttributeTypeEnum.INT)
			{
				Integer lower = 0;
				
				try {
					lower = Integer.valueOf(get(COLUMN_LOWERRANGE));
				} catch (Exception ex) {}
				
				
				Integer upper = 0;
				
				try {
					upper = Integer.valueOf(get(COLUMN_UPPERRANGE));
				} catch (Exception ex) {}
				
				return new AttributeValueRangeConstraint(lower, upper);
				
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	

	@Override
	public void setDescription(String descr)
	{
		set("description", descr);
	}

	

	@Override
	public void setName(String name)
	{
		set("name", name);
	}

	

	@Override
	public void setNullable(boolean nullable)
	{
		set(COLUMN_REQUIRED, nullable ? "T" : "F");
	}


	@Override
	public void setType(AttributeTypeEnum type)
	{
		set(COLUMN_TYPE, type.getName());
	}


	@Override
	public void setValueConstraint(AttributeValueConstraint constraint)
	{
		if(constraint.getType() == AttributeConstraintEnum.ENUMERATION)
		{
			AttributeValueEnumerationConstraint enumConstr = (AttributeValueEnumerationConstraint) constraint;
			String values = "";
			
			// legal values are stored newline-separated
			for(int i=0;i<enumConstr.getLegalValues().size();i++)
			{
				// The separator goes only between values: legal values "a" and "b" are stored as
				// "a\nb", with no trailing newline.
				if(i > 0) {
					values += "\n";
				}
				Object value = enumConstr.getLegalValues().get(i);
				// Without normalising, a value "x\ny" would read back as two legal values; it is
				// stored as "x y" instead.
				values += this.normalizeValue(value.toString());
			}
			
			set(COLUMN_CONSTRAINTTYPE, AttributeConstraintEnum.ENUMERATION.getName());
			set(COLUMN_LEGALVALUES, values);
			set(COLUMN_LOWERRANGE, null);
			set(COLUMN_UPPERRANGE, null);
		}
		else if(constraint.getType() == AttributeConstraintEnum.RANGE)
		{
			// Both bounds are stored through toString and must be non-null; getValueConstraint
			// parses them back as Double or Integer by attribute type.
			AttributeValueRangeConstraint rangeConstr = (AttributeValueRangeConstraint) constraint;
			set(COLUMN_CONSTRAINTTYPE, AttributeConstraintEnum.RANGE.getName());
			set(COLUMN_LEGALVALUES, null);
			set(COLUMN_LOWERRANGE, rangeConstr.getLowerValue().toString());
			set(COLUMN_UPPERRANGE, rangeConstr.getUpperValue().toString());
		}
		else
		{
			set(COLUMN_CONSTRAINTTYPE, null);
			set(COLUMN_LEGALVALUES, null);
			set(COLUMN_LOWERRANGE, null);
			set(COLUMN_UPPERRANGE, null);
		}
	}
	
	// replaces line breaks so a value cannot be split into several legal values
	private String normalizeValue(String value)
	{
		// Each \n or \r becomes its own space, so "a\r\nb" becomes "a  b" with two spaces.
		return value.replaceAll("\n|\r", " ");
	}
}
