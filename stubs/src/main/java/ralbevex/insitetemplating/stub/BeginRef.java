// Stand-in for the host's page ralbevex/insitetemplating/stub/BeginRef: opens the slot's reference to its asset
// (cid:c:tname).
package ralbevex.insitetemplating.stub;

import COM.FutureTense.Interfaces.FTValList;

public class BeginRef extends Markup {

	protected String markup(FTValList in) {
		return open("insite-ref", in, "slotid");
	}
}
