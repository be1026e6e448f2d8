// Stand-in for the visitor rule engine's ruleset definition: read from the ruleset XML and given as a
// name/value encoding of its clauses.
package com.zalralix.visitor.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.RepresentationException;

public interface IRuleSetDef
{
	void fromXML(String xml, ICS ics) throws RepresentationException;

	/**
	 * NUMAND and ANDCLAUSEi for the AND clauses; each AND clause NUMCOL and ORCLAUSEj for its OR
	 * clauses; each OR clause the attributes of its rule (RULETYPE, VARNAME, ...), names upper-cased.
	 */
	String getEncoding();
}
