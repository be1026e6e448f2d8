// Stand-in for the host's page UI/Insite/Widgets/default/endlist: closes what beginlist opened, as the drop zone's page does.
package UI.Insite.Widgets.default_;

public class endlist extends UI.Insite.Widgets.dropzone.end {
}
