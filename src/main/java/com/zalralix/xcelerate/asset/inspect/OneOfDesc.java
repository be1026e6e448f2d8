package com.zalralix.xcelerate.asset.inspect;

import java.util.ArrayList;
import java.util.List;

/**
 * A representation of a <i>oneof</i>'s field definition.  The <i>oneof</i> field type is a container that can hold exactly one of a set of possible named
 * nested fields, similar to a Union data structure in C.
 */
public final class OneOfDesc
{
	/**
	 * Parallel lists: the name at index i belongs to the type at index i. addMember is the only
	 * place that appends, and it always appends to both.
	 */
	private final List<String> member_values = new ArrayList<String>();
	private final List<Type> types = new ArrayList<Type>();
	
	/**
	 * Add a member field to this oneof field instance.  Membership is identified by a name and a type description.
	 * 
	 * @param member_value	The name of the member.  Must meet XDT naming rules for attributes.
	 * @param type			The Type of the member field.  Must not be null.
	 */
	public void addMember(String member_value, Type type)
	{
		Util.validate_value(member_value);
		Util.assertNotNull(type);
		
		member_values.add(member_value);
		types.add(type);
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer("[");
		
		for (int i = 0; i < member_values.size(); i++)
		{
			if (i > 0)
				sb.append(",");
			
			sb.append(Util.quoteValue(member_values.get(i)));
			sb.append("=");
			sb.append(types.get(i));
		}
		
		sb.append("]");
		
		return sb.toString();
	}
	
	static OneOfDesc parse(ParseState p)
	{
		OneOfDesc result = new OneOfDesc();
		
		// The member list must open with "[". Anything else is rejected before any token is
		// consumed.
		String s = p.peekTrim();
		if (!s.equals("["))
			throw new InvalidInspectStringException(p,"Failed to parse oneof description.");
		p.advance();
		
		while (true)
		{
			s = p.peekTrim();
			// A comma is consumed and parsing carries on with the next member name. "]" is
			// consumed and ends the list, so "[]" gives a oneof with no members.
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
				throw new InvalidInspectStringException(p,"Failed to parse oneof description.");
			p.advance();
			
			// This recurses into Type.parse, so a member may itself be an array, list, struct or
			// oneof.
			Type t = Type.parse(p);
			
			result.addMember(memberValue, t);
		}
		
		return result;
	}
}
