/*
 * Maps the current inspect-string token to one of three ruleset kinds; toString returns the same
 * label, so printed values parse back.
 */
package com.zalralix.xcelerate.asset.inspect;

public enum RulesetDesc
{
	rating("rating"), 
	recommendation("recommendation"),
	discount("discount");
	
	private final String name;
	private RulesetDesc(String label){name = label;}
	public String toString(){return name;}
	
	public static RulesetDesc parse(ParseState p)
	{
		String s = p.peekTrim();
		// The token is consumed before matching, so a failure reports a parse state already past
		// the bad token.
		p.advance();
		
		if ("rating".equals(s))
			return rating;
		if ("recommendation".equals(s))
			return recommendation;
		if ("discount".equals(s))
			return discount;
		
		throw new InvalidInspectStringException(p,"Could not extract RulesetDesc from string '" + s + "'.");
	}
}
