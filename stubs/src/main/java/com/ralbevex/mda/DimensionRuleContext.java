// Stand-in for the maker's mda interface DimensionRuleContext: the rule context of a dimension set; the project's NoopDimensionRuleContextInstance implements it.
package com.ralbevex.mda;

public interface DimensionRuleContext {

	void init(DimensionSetInstance set);
}
