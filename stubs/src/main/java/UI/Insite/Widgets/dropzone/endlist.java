// Stand-in for the host's page UI/Insite/Widgets/dropzone/endlist: closes what beginlist opened.
package UI.Insite.Widgets.dropzone;

public class endlist extends end {
}
