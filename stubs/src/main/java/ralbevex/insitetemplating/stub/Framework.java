// Stand-in for the host's page ralbevex/insitetemplating/stub/Framework: the templating framework's marker, streamed
// once per page before its first slot.
package ralbevex.insitetemplating.stub;

import COM.FutureTense.Interfaces.FTValList;

public class Framework extends Markup {

	protected String markup(FTValList in) {
		return open("insite-templating", in) + "</div>";
	}
}
