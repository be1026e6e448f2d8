// Stand-in for the host's page UI/Insite/Widgets/slot/beginlist: opens a list of slots (insite:slotlist) with its widget
// id, script id, buttons, title and slot arguments.
package UI.Insite.Widgets.slot;

import COM.FutureTense.Interfaces.ICS;

import UI.Insite.Widgets.Widget;

public class beginlist extends Widget {

	public void execute(ICS ics) {
		ics.StreamText(open(ics, "div", "id", "jsId", "buttons", "title", "slotArgs"));
	}
}
