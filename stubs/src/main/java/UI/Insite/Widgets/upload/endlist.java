// Stand-in for the host's page UI/Insite/Widgets/upload/endlist: closes what beginlist opened, as the drop zone's page does.
package UI.Insite.Widgets.upload;

public class endlist extends UI.Insite.Widgets.dropzone.end {
}
