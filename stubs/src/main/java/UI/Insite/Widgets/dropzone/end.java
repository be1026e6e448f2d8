// Stand-in for the host's page UI/Insite/Widgets/dropzone/end: closes what begin opened.
package UI.Insite.Widgets.dropzone;

import COM.FutureTense.Interfaces.ICS;

public class end {

	public void execute(ICS ics) {
		ics.StreamText("</div>");
	}
}
