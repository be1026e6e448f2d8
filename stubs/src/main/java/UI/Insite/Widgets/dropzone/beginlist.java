// Stand-in for the host's page UI/Insite/Widgets/dropzone/beginlist: opens the list of a multi-valued field (insite:list)
// with its widget id, script id and buttons.
package UI.Insite.Widgets.dropzone;

import COM.FutureTense.Interfaces.ICS;

import UI.Insite.Widgets.Widget;

public class beginlist extends Widget {

	public void execute(ICS ics) {
		ics.StreamText(open(ics, "div", "id", "jsId", "buttons"));
	}
}
