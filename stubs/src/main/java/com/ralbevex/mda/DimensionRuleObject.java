// Stand-in for the maker's mda interface DimensionRuleObject: a rule-engine part the project's NoopDimensionRuleContextInstance only passes through; no member is called.
package com.ralbevex.mda;

public interface DimensionRuleObject {
}
