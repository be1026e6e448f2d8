// Stand-in for the host's page ralbevex/insitetemplating/stub/SlotDefault: what an empty slot shows.
package ralbevex.insitetemplating.stub;

import COM.FutureTense.Interfaces.FTValList;

public class SlotDefault extends Markup {

	protected String markup(FTValList in) {
		return open("insite-slotdefault", in) + "</div>";
	}
}
