// Stand-in for the host's page ralbevex/insitetemplating/stub/EndSlot: closes what BeginSlot opened.
package ralbevex.insitetemplating.stub;

import COM.FutureTense.Interfaces.FTValList;

public class EndSlot extends Markup {

	protected String markup(FTValList in) {
		return "</div>";
	}
}
