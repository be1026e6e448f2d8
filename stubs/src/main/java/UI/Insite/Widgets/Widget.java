// Stand-in for the host's in-site editing widget pages (UI/Insite/Widgets/<editor>/single, begin, end,
// empty, beginlist, endlist): the markup they stream around a field, a slot or a list, from the arguments
// InsiteField and the list tags hand them in the request attribute "cs". The client-side editors behind
// that markup are not rebuilt.
package UI.Insite.Widgets;

import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

import COM.FutureTense.Interfaces.ICS;

public abstract class Widget {

	// The editor is the page's folder: UI/Insite/Widgets/upload/single is the upload editor's
	// (default_ is the default editor's, see Session.elementClass).
	protected String editor() {
		String pkg = getClass().getPackage().getName();
		return pkg.substring(pkg.lastIndexOf('.') + 1).replace("_", "");
	}

	// The widget's opening element, with the named arguments as data- attributes.
	protected String open(ICS ics, String element, String... names) {
		StringBuilder sb = new StringBuilder("<").append(element).append(" class=\"insite\" data-editor=\"").append(editor()).append('"');
		for (String name : names) {
			sb.append(" data-").append(name.toLowerCase()).append("=\"").append(arg(ics, name)).append('"');
		}
		return sb.append('>').toString();
	}

	// The argument of "cs", escaped for the page; "" when not given.
	protected static String arg(ICS ics, String name) {
		Object v = ((Map<?, ?>) ics.GetObj("cs")).get(name);
		return v == null ? "" : StringEscapeUtils.escapeHtml(v.toString());
	}
}
