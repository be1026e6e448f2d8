// Stand-in for the host's page UI/Insite/Widgets/slot/begin: opens the slot around the pagelet it encloses, as the drop zone's page does.
package UI.Insite.Widgets.slot;

public class begin extends UI.Insite.Widgets.dropzone.begin {
}
