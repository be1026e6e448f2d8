package com.zalralix.xcelerate.asset.inspect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A representation of a <i>struct</i>'s field definition.  The <i>struct</i> field type is a container that nests other named fields, similar to a struct in C.
 */
public final class StructDesc
{
	
	/**
	 * Parallel lists: the name at index i belongs to the type description at index i. Both are
	 * appended only together, by addMember.
	 */
	private final List<String> member_values = new ArrayList<String>();
	private final List<Typestring1> typestring1s = new ArrayList<Typestring1>();
	
	/**
	 * Add a member field to this struct field instance.  Membership is identified by a name and a type description.
	 * 
	 * @param member_value	The name of the member.  Must meet XDT naming rules for attributes.
	 * @param typestring1	The type description of the member field.  Must not be null.
	 */
	public void addMember(String member_value, Typestring1 typestring1)
	{
		Util.validate_value(member_value);
		Util.assertNotNull(typestring1);
		
		// Duplicate names are not rejected here. getTypestring1 uses indexOf, so it returns the
		// first member with that name.
		member_values.add(member_value);
		typestring1s.add(typestring1);
	}
	
	/**
	 * Get the list of nested field names in this struct.
	 * 
	 * @return	An unmodifiable list of the nested names.  Is an empty list if no names have been added.
	 */
	public List<String> getFieldNames()
	{
		// A read-only view of the live list. Members added later show up in a view returned
		// earlier.
		return Collections.unmodifiableList(member_values);
	}
	
	/**
	 * Get the type description of a nested field by name.  The field must be a part of this struct.
	 * 
	 * @param fieldname	The name of the nested member field.
	 * @return	The type description of the nested field.
	 * @throws IllegalArgumentException	If the fieldname is not a member of this struct.
	 */
	public Typestring1 getTypestring1(String fieldname)
	{
		int index = member_values.indexOf(fieldname);
		if (index == -1)
			throw new IllegalArgumentException("Field " + fieldname + " is not a member of this struct:" + this.toString());
		
		return typestring1s.get(index);
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer("[");
		
		for (int i = 0; i < member_values.size(); i++)
		{
			if (i > 0)
				sb.append(",");
			
			sb.append(Util.quoteValue(member_values.get(i)));
			sb.append("=");
			sb.append(typestring1s.get(i));
		}
		
		sb.append("]");
		
		return sb.toString();
	}
	
	static StructDesc parse(ParseState p)
	{
		StructDesc result = new StructDesc();
		
		// Expected form: "[ name = desc , name = desc ]". "[]" gives a struct with no members.
		String s = p.peekTrim();
		if (!s.equals("["))
			throw new InvalidInspectStringException(p,"Failed to parse struct description.");
		p.advance();
		
		while (true)
		{
			s = p.peekTrim();
			if (s.equals(","))
				p.advance();
			else if (s.equals("]"))
			{
				p.advance();
				break;
			}
			
			s = p.peekTrim();
			String memberValue = s;
			p.advance();
			
			s = p.peekTrim();
			if (!s.equals("="))
				throw new InvalidInspectStringException(p,"Failed to parse struct description.");
			p.advance();
			
			// Struct members are parsed as Typestring1, while oneof members are parsed as Type.
			Typestring1 memberType = Typestring1.parse(p);
			
			result.addMember(memberValue, memberType);
		}
		
		return result;
	}
}
