// Stand-in for the host's page ralbevex/insitetemplating/stub/BeginSlot: opens the slot with its id (site:tid:slot)
// and context.
package ralbevex.insitetemplating.stub;

import COM.FutureTense.Interfaces.FTValList;

public class BeginSlot extends Markup {

	protected String markup(FTValList in) {
		return open("insite-slot", in, "mainslotid", "context");
	}
}
