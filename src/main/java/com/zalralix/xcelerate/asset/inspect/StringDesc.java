package com.zalralix.xcelerate.asset.inspect;

import java.util.ArrayList;
import java.util.List;

/**
 * A representation of a <i>string</i> field's attributes.  The <i>string</i> type is a unicode string of characters.
 */
public final class StringDesc
{
	private static enum StringType{
		unlimited("unlimited"), length("length"), _enum("enum");
		private final String name;
		private StringType(String label){name = label;}
		public String toString(){return name;}
		
		public static StringType parse(ParseState p)
		{
			// Unlike the other keyword parsers, this one advances only on a keyword match. The
			// fallback below leaves a bare number as the current token, so StringDesc.parse then
			// reads it as the length.
			String s = p.peekTrim();
			
			if ("unlimited".equals(s))
			{
				p.advance();
				return unlimited;
			}
			
			if ("length".equals(s))
			{
				p.advance();
				return length;
			}
			
			if ("enum".equals(s))
			{
				p.advance();
				return _enum;
			}
			
			//Try this: maybe they didn't specify the length but instead just included a bare length value!
			//Treat it as length-constricted and add a warning to the parse instead of an exception
			try
			{
				// A quoted or bare integer counts as a length. For example, "string 100" is
				// handled as "string length 100" and a warning is recorded. Any non-integer makes
				// valueOf throw, which becomes the exception below.
				Integer.valueOf(Util.stripQuotes(s));
				p.addWarning("Inspect string does not specify String description properly - missing a length parameter.  However because the next value was an integer, the string type is assumed to be length-constricted.  Fix the inspect string to suppress this warning in the future.");
				return length;
			}
			catch (RuntimeException weGuessedIncorrectly)
			{
				//Guess it wasn't a bare number - throw exception
				throw new InvalidInspectStringException(p,"Could not extract StringType from string '" + s + "'.");
			}
		}
	}

	private final StringType type;
	/**
	 * Holds the maximum length only for the length type. It is 0 for unlimited and enum.
	 */
	private final long length;
	private final EnumItem[] items;
	
	/**
	 * Create a new instance of StringDesc that matches any length of string.
	 */
	public StringDesc()
	{
		type = StringType.unlimited;
		length = 0;
		items = null;
	}
	
	/**
	 * Create a new instance of StringDesc that matches only strings of length <code>length</code> or less.
	 * @param length	The maximum length string that is allowed by this StringDesc.
	 */
	public StringDesc(long length)
	{
		type = StringType.length;
		this.length = length;
		items = null;
	}
	
	/**
	 * Create a new instance of StringDesc that matches only a specified list of EnumItem values.
	 * 
	 * @param items	The EnumItems possible for this StringDesc.  Must not be null and must not contain null items.
	 */
	public StringDesc(EnumItem[] items)
	{
		type = StringType._enum;
		length = 0;
		Util.assertNoneNull(items);
		this.items = items;
	}
	
	/**
	 * Check if a given String would legally fit in this instance as a value.
	 * <p>Call this method when validating input using the inspect description from a {@link FieldDescription}.</p>
	 * 
	 * @param input	The String value to check
	 * @return	<code>true</code> if the given <code>input</code> is valid, <code>false</code> otherwise.
	 */
	public boolean isValid(String input)
	{
		switch(type)
		{
			case unlimited:
				return true;
			case length:
				// The bound is inclusive and counts String.length() chars. A length of 10 accepts
				// a 10-char input. A null input throws NullPointerException.
				return input.length() <= length;
			case _enum:
				for(EnumItem i : items)
				{
					// Exact, case-sensitive match against each item's string value. An empty items
					// array rejects every input.
					if (i.getStringValue().equals(input))
						return true;
				}
				return false;
			default:
				throw new IllegalStateException("Unexpected type for " + this);
		}
	}
	
	public String toString()
	{
		switch(type)
		{
			case unlimited:
				return StringType.unlimited.toString();
				
			case length:
				return StringType.length + " " + length;
				
			case _enum:
			{
				StringBuffer sb = new StringBuffer(StringType._enum.toString());
				sb.append("[");
				
				for (int i = 0; i < items.length; i++)
				{
					if (i > 0)
						sb.append(",");
					
					sb.append(items[i].toString());
				}
				
				sb.append("]");
				
				return sb.toString();
			}
			
			default:
			{
				throw new IllegalStateException("Unknown StringDesc type");
			}
		}
	}
	
	static StringDesc parse(ParseState p)
	{
		StringType type = StringType.parse(p);
		switch (type)
		{
			case unlimited:
				return new StringDesc();				
			case length:
				// The length token may be quoted. A non-numeric token throws NumberFormatException
				// rather than InvalidInspectStringException.
				long len = Long.parseLong(Util.stripQuotes(p.peekTrim()));
				p.advance();
				return new StringDesc(len);
			case _enum:
				List<EnumItem> items = new ArrayList<EnumItem>();
				
				String s = p.peekTrim();
				if (!"[".equals(s))
					throw new InvalidInspectStringException(p,"Failed to parse enum of strings.");
				p.advance();

				while(true)
				{
					String next = p.peekTrim();
					// A comma is consumed and parsing carries on with the next item. "]" ends the
					// list, so "enum []" gives an enum with no items.
					if (next.equals(","))
						p.advance();
					else if (next.equals("]"))
					{
						p.advance();
						break;
					}
					
					items.add(EnumItem.parse(p));
				}
				
				return new StringDesc(items.toArray(new EnumItem[items.size()]));
			
			default:
				//This should never happen
				throw new InvalidInspectStringException(p,"Failed to parse StringDesc.");
		}
	}
}
