package com.zalralix.xcelerate.asset.inspect;

import com.zalralix.xcelerate.common.InspectTokenizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * <p>An opaque class used by the inspect APIs to maintain the parse state.</p>
 * <p>DO NOT USE THIS CLASS DIRECTLY IN CLIENT CODE</p>
 * 
 */
final class ParseState
{
	private final String inspectString;
	private final String[] tokens;
	/**
	 * Can move past the end of tokens. Only peek checks the bounds, so an overrun is reported by
	 * the next peek, not by advance.
	 */
	private int currentIndex;
	private String fieldName;
	private List<String> warnings = null;
	

	/*
	 * <p>Create the parse state object with the given inspect string to parse.</p><p>Tokenizes the string upon construction.</p>
	 * 
	 * @param inspectString	The inspect string to parse.  Must not be null.
	 */
	ParseState(String inspectString)
	{
		this.inspectString = inspectString;
		tokens = InspectTokenizer.tokenizeString(inspectString);
		currentIndex = 0;
	}
	
	void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}
	
	String getFieldName()
	{
		return fieldName;
	}
	/*
	 * <p>Advance the token parsing location one token forward.</p>
	 */
	void advance()
	{
		// No bounds check here. Running past the last token fails on the following peek with
		// "missing a required token".
		currentIndex++;
	}
	
	/*
	 * <p>Get the original complete inspect string being parsed.</p>
	 * 
	 * @return The unparsed inspect string.
	 */
	String getInspectString()
	{
		return inspectString;
	}
	
	/*
	 * <p>Return the current token that needs to be parsed.</p>
	 * 
	 * @return The next token to parse.
	 * @throws InvalidInspectStringException	If the end of the token array has been reached.
	 */
	String peek()
	{
		if (currentIndex >= tokens.length)
			throw new InvalidInspectStringException(this,"Inspect string is missing a required token.");
		return tokens[currentIndex];
	}
	
	/*
	 * <p>Return the trimmed version of the current token that needs to be parsed.</p>
	 * 
	 * @return The next token to parse, trimmed of any leading and trailing whitespace.
	 */
	String peekTrim()
	{
		return peek().trim();
	}
	
	void addWarning(String warning)
	{
		// The list is created on the first warning. Repeated identical warnings are kept only
		// once, so a guess made for many fields shows up once.
		if (warnings == null)
		{
			warnings = new ArrayList<String>();
			warnings.add(warning);
		}
		else if (!warnings.contains(warning))
			warnings.add(warning);
	}
	
	List<String> getWarnings()
	{
		// Returns null, not an empty list, when no warning was ever added, so callers must check
		// for null.
		if (warnings == null) return null;
		return Collections.unmodifiableList(warnings);
	}
	
	@Override
	public String toString()
	{
		return "PARSE STATE {" + fieldName + "}[" + currentIndex + "]:" + inspectString;
	}

}
