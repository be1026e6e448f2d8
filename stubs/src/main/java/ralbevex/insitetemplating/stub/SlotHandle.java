// Stand-in for the host's page ralbevex/insitetemplating/stub/SlotHandle: the handle of the slot's reference, showing
// its title.
package ralbevex.insitetemplating.stub;

import org.apache.commons.lang.StringEscapeUtils;

import COM.FutureTense.Interfaces.FTValList;

public class SlotHandle extends Markup {

	protected String markup(FTValList in) {
		String title = in.getValString("slottitle");
		return open("insite-handle", in, "slotid") + (title == null ? "" : StringEscapeUtils.escapeHtml(title)) + "</div>";
	}
}
