// Stand-in for the visitor rule engine's map of a ruleset's data; the project names it only in the
// signatures of its own segment code.
package com.zalralix.visitor.interfaces;

public class RulesetMap
{
}
