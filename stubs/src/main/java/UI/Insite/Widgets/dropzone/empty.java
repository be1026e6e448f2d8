// Stand-in for the host's page UI/Insite/Widgets/dropzone/empty: an empty drop zone showing its title.
package UI.Insite.Widgets.dropzone;

import COM.FutureTense.Interfaces.ICS;

public class empty extends begin {

	public void execute(ICS ics) {
		super.execute(ics);
		ics.StreamText(arg(ics, "title") + "</div>");
	}
}
