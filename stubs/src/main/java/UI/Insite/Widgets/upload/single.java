// Stand-in for the host's page UI/Insite/Widgets/upload/single: the upload editor's widget around a field's value.
package UI.Insite.Widgets.upload;

import COM.FutureTense.Interfaces.ICS;

import UI.Insite.Widgets.Widget;

public class single extends Widget {

	public void execute(ICS ics) {
		ics.StreamText(open(ics, "span", "widgetId", "editorParams") + arg(ics, "value") + "</span>");
	}
}
