// Stand-in for the host's page UI/Insite/Widgets/default/single: the default editor's widget (string, text,
// number and date fields), the same markup as the upload editor's under its own editor name.
package UI.Insite.Widgets.default_;

public class single extends UI.Insite.Widgets.upload.single {
}
