// Stand-in for the host's page UI/Insite/Widgets/dropzone/begin: opens the drop zone around the asset it encloses.
package UI.Insite.Widgets.dropzone;

import COM.FutureTense.Interfaces.ICS;

import UI.Insite.Widgets.Widget;

public class begin extends Widget {

	public void execute(ICS ics) {
		ics.StreamText(open(ics, "div", "slotArgs"));
	}
}
