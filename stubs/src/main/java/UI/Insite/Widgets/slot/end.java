// Stand-in for the host's page UI/Insite/Widgets/slot/end: closes what begin opened, as the drop zone's page does.
package UI.Insite.Widgets.slot;

public class end extends UI.Insite.Widgets.dropzone.end {
}
