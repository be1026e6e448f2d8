// Stand-in for the host's page UI/Insite/Widgets/upload/beginlist: opens the list of a multi-valued field, as the drop zone's page does.
package UI.Insite.Widgets.upload;

public class beginlist extends UI.Insite.Widgets.dropzone.beginlist {
}
