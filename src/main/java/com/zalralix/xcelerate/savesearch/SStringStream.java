package com.zalralix.xcelerate.savesearch;

import com.zalralix.basic.interfaces.AssetException;

/**
 * A cursor over a string that only moves forward. sIndex runs from 0 up to the string's length and
 * never goes back.
 */
public class SStringStream {

	private String sValue;
	private int sIndex;
	
	public  SStringStream(String inString)
	{
		sValue = inString;
		sIndex = 0;
	}
	
	public String readDelimitedString(char inSeparator) throws AssetException //read up to the inSeparator character, return that string
	{
		int newindex;
		newindex = sValue.indexOf(inSeparator,sIndex);
		if ( newindex == -1 )  {
			throw new AssetException( "Missing: " + inSeparator );
		} else
		{
			String rval;
			rval = sValue.substring(sIndex,newindex);
			// The separator is consumed but not returned. For example, reading '=' from "a=b;"
			// gives "a" and leaves the cursor on 'b'.
			sIndex = newindex + 1;
		
			return rval;
		}
	}
	
	public String readEndDelimitedString(char inSeparator) // same as above, but a missing separator reads to the end of the string
	{
		int newindex;
		String rval;
		newindex = sValue.indexOf(inSeparator,sIndex);
		if ( newindex == -1 )
		{
			// With no separator left, the rest is returned and the stream is left at its end.
			newindex = sValue.length();
			rval = sValue.substring(sIndex,newindex);
			sIndex = sValue.length();
		} else
		{
			rval = sValue.substring(sIndex,newindex) ;
			sIndex = newindex + 1;
		}
		return rval;
	}

	public char peekCharacter() throws AssetException //look at the next character
	{
		if (isAtEnd())
		{
			throw new AssetException( "Missing character" );
		} else
			return sValue.charAt(sIndex); 
	} 
	
	public char readCharacter() throws AssetException //read the next character
	{
		char x;
		x = peekCharacter();
		sIndex++;
		return x;
	}
	
	public boolean isAtEnd()
	{
		// The == test is enough because every read stops at the length at most.
		return (sIndex == sValue.length());
	} 
}
