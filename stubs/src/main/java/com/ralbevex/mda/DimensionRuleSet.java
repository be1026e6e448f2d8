// Stand-in for the maker's mda interface DimensionRuleSet: a rule-engine part the project's NoopDimensionRuleContextInstance only passes through; no member is called.
package com.ralbevex.mda;

public interface DimensionRuleSet {
}
