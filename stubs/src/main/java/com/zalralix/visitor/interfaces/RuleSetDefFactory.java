// Stand-in for the visitor rule engine's ruleset definition factory.
package com.zalralix.visitor.interfaces;

public class RuleSetDefFactory
{
	public static IRuleSetDef make()
	{
		return new RuleSetDef();
	}
}
