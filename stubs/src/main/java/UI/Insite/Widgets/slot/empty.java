// Stand-in for the host's page UI/Insite/Widgets/slot/empty: an empty slot showing its title, as the drop zone's page does.
package UI.Insite.Widgets.slot;

public class empty extends UI.Insite.Widgets.dropzone.empty {
}
